/*
 * Shows whether the box is bound, and lets the user unbind it or start binding. Each time the
 * fragment becomes visible, checkBind asks the server and stores the answer in the shared
 * Constant.IS_BIND flag. It then draws either the bound view, where bindStatus also loads details
 * through getBoxInfo, or the unbound view through unbindStatus. MessageEvent payloads from
 * EventBus can switch between these views while the fragment is registered, and the button's click
 * reads the flag to choose its action.
 */
package com.snail.snailbox.ui.fragment

import android.os.Bundle
import android.view.View

import com.google.gson.Gson
import com.snail.snailbox.R
import com.snail.snailbox.SnailAppliction
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.BoxBean
import com.snail.snailbox.bean.MessageBean
import com.snail.snailbox.event.MessageEvent
import com.snail.snailbox.ui.custom.UnbindDialog
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DateUtils
import com.snail.snailbox.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_box_manager.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BoxManagerFragment : BaseFragment(), View.OnClickListener {

    override fun onClick(v: View?) {

        // initEvent attaches this listener only to the button; v may be null, which matches no
        // branch.
        when (v?.id) {
            R.id.tv_box_manager_btn -> {
                // The branch follows Constant.IS_BIND as last set by checkBind, getBoxInfo or a
                // type-2 event, not the button's label.
                if (Constant.IS_BIND) {
                    unbindBox()
                } else {
                    val unbindDialog = UnbindDialog.newInstance("立即绑定", "")
                    unbindDialog?.show(_mActivity.supportFragmentManager, "unbind")
                }
            }
        }
    }

    /**
     * Runs the request on the io scheduler, handles the reply on the main thread, and drops it
     * once bindToLifecycle ends the stream. A failed reply only shows a toast. A successful reply
     * changes neither the flag nor the views here, so the screen updates on the next checkBind or
     * MessageEvent.
     */
    private fun unbindBox() {
        CommonModel.instance
                .unbindBox()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<Any>>() {
                    override fun onNextWithCatchError(t: BaseEntity<Any>) {
                        super.onNextWithCatchError(t)
                        if (!t.isSuccess){
                            ToastUtils.showSingleToast("解绑失败")

                        }
                    }

                })
    }

    companion object {
        fun newInstance(): BoxManagerFragment {
            val args = Bundle()
            val fragment = BoxManagerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_box_manager
    }

    override fun initView() {
        // EventBus throws when one subscriber registers twice, so this check stops repeated
        // initView calls from failing; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun initData() {

    }

    override fun initEvent() {
        tv_box_manager_btn.setOnClickListener(this)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        checkBind()
    }

    private fun checkBind() {
        CommonModel.instance.getIsBind()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<Int>>() {
                    override fun onNextWithCatchError(t: BaseEntity<Int>) {
                        // Only a successful reply whose data is exactly 1 counts as bound; a
                        // failure, null data or any other value such as 0 clears the flag.
                        if (t.isSuccess && t.data != null && t.data == 1) {
                            Constant.IS_BIND = true
                            bindStatus()
                        } else {
                            Constant.IS_BIND = false
                            unbindStatus()
                        }
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshBindStatus(event: MessageEvent) {
        val data = event.data
        if (data != null) {
            var messageBean: MessageBean? = null
            try {
                // Parse errors are swallowed and leave messageBean null, so a malformed payload is
                // dropped.
                messageBean = Gson().fromJson(data, MessageBean::class.java)
            } catch (e: Exception) {

            }
            if (messageBean != null) {
                nextToDo(messageBean)
            }
        }
    }

    private fun nextToDo(bean: MessageBean?) {
        if (bean != null) {
            // Types 1 and 6 both redraw the bound view and reload details without setting
            // Constant.IS_BIND; type 2 logs out and resets to unbound; every other type is
            // ignored.
            when (bean.type) {
                1 -> {
                    bindStatus()
                }
                2 -> {
                    SnailAppliction.instance.logout()
                    Constant.IS_BIND = false
                    unbindStatus()
                }
                6 -> {
                    bindStatus()
                }
            }
        }
    }

    /**
     * The icon changes at once, but the tip and button texts keep their old values until
     * getBoxInfo answers.
     */
    private fun bindStatus() {
        iv_box_manager_icon.setImageResource(R.drawable.icon_tv_box_54)
        getBoxInfo()
    }

    private fun unbindStatus() {
        iv_box_manager_icon.setImageResource(R.drawable.icon_tv_box_unbind)
        tv_box_manager_tip.text = "你尚未绑定\n请前往“蜗牛小店”APP绑定"
        tv_box_manager_btn.text = "立即绑定"
    }

    private fun getBoxInfo() {
        CommonModel.instance
                .getBoxInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<BoxBean>>() {
                    override fun onNextWithCatchError(t: BaseEntity<BoxBean>) {
                        super.onNextWithCatchError(t)
                        if (t.isSuccess) {
                            // The date line is built from the current time in seconds
                            // (1700000000123 ms becomes 1700000000), not from the response, and
                            // the id line from Constant.UUID. A successful reply with null data
                            // changes nothing.
                            t.data?.run {
                                tv_box_manager_tip.text =
                                        shop_name +
                                                "\n最后连接${DateUtils.stampToDate("yyyy-MM-dd", System.currentTimeMillis()/1000)}" +
                                                "\n" +
                                                "id:${Constant.UUID}"
                                tv_box_manager_btn.text = "解除绑定"
                            }
                        } else {
                            // A failed info request also counts as unbound, overriding a bound
                            // result that checkBind may have just stored.
                            Constant.IS_BIND = false
                            unbindStatus()
                        }
                    }
                })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts until destroy, so events still update the views while the fragment is
        // hidden.
        EventBus.getDefault().unregister(this)
    }
}
