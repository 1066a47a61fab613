/*
 * Home tab screen that shows one of two states: a bound state, with box details in the header and
 * a list of posters, or an unbound state, with a placeholder list and a login QR code in the
 * header. initData calls checkBind, which asks the server for the bind status, stores it in
 * Constant.IS_BIND and then calls showBind or showUnbind. After that, EventBus messages and menu
 * key presses drive the changes. mPosters is the one list shared with the adapter, and each state
 * change clears and refills it. EventBus registration happens in initView and is undone in
 * onDestroy.
 */
package com.snail.snailbox.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.snail.snailbox.R
import com.snail.snailbox.SnailAppliction
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.BoxBean
import com.snail.snailbox.bean.LogPosterBean
import com.snail.snailbox.bean.LoginBean
import com.snail.snailbox.bean.MessageBean
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.bean.PosterNode
import com.snail.snailbox.bean.PosterPlayNode
import com.snail.snailbox.bean.PosterTitleNode
import com.snail.snailbox.bean.PosterUnbindNode
import com.snail.snailbox.event.KeyDownEvent
import com.snail.snailbox.event.MessageEvent
import com.snail.snailbox.ui.activity.PlayActivity
import com.snail.snailbox.ui.activity.PosterColActivity
import com.snail.snailbox.ui.activity.PosterDetailActivity
import com.snail.snailbox.ui.adapter.HomePosterAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.ui.custom.ImgConstraintLayout
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DateUtils
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GlideApp
import com.snail.snailbox.util.GridLayoutItemDecoration
import com.snail.snailbox.util.Installation
import com.snail.snailbox.util.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Hashtable

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.fragment_home_own.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeOwnFragment : BaseFragment() {

    companion object {
        /**
         * The fragment starts with an empty argument Bundle, so it needs no input to be created.
         */
        fun newInstance(): HomeOwnFragment {
            val args = Bundle()
            val fragment = HomeOwnFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Created in initRecycler; before that, every `mAdapter?.` call in this class does nothing.
     */
    private var mAdapter: HomePosterAdapter? = null
    /**
     * The inflated header holds both the bound and the unbound sections, and every header lookup
     * goes through this reference.
     */
    private var mHeader: View? = null
    /**
     * The adapter is built on this same list instance, and setNewData is given it again after
     * every clear-and-refill in syncPoster and showUnbind.
     */
    private val mPosters: MutableList<BaseNode> = ArrayList()

    override fun initView() {
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        initRecycler()

    }

    private fun initRecycler() {
        mAdapter = HomePosterAdapter(mPosters)
        // The grid has three columns.
        rv_home_own_poster.layoutManager = CenterScrollGridLayoutManager(_mActivity, 3)
        rv_home_own_poster.addItemDecoration(
            GridLayoutItemDecoration(
                DensityUtil.dp2px(20f),
                DensityUtil.dp2px(20f)
            )
        )
        rv_home_own_poster.adapter = mAdapter

        //header
        mHeader = LayoutInflater.from(_mActivity).inflate(R.layout.header_home_own, null)
        mHeader?.let {
            mAdapter?.addHeaderView(it)
            // With clipToPadding off, header children can draw into the header's padding area
            // instead of being cut at its edge.
            mAdapter?.headerLayout?.clipToPadding = false
        }

    }

    override fun initEvent() {
        mHeader?.findViewById<ImgConstraintLayout>(R.id.cl_header_own_col)?.setOnClickListener(this)

        // The adapter reports child clicks only for the view ids registered here.
        mAdapter?.addChildClickViewIds(R.id.ll_poster_play, R.id.cl_item_poster_focus)
        mAdapter?.setOnItemClickListener { adapter, view, position -> }
        mAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_poster_play -> {
                    // A size of 1 means the list holds only the PosterPlayNode that syncPoster
                    // always adds. For example, a server list of zero posters gives
                    // [PosterPlayNode], so the toast is shown instead of starting playback.
                    if (mPosters.size == 1) {
                        ToastUtils.showSingleToast("请添加海报后播放")
                    } else {
                        startActivity(Intent(_mActivity, PlayActivity::class.java))
                    }
                }
                R.id.cl_item_poster_focus -> {
                    // The cast relies on cl_item_poster_focus existing only in poster item
                    // layouts, so the item at this position is a PosterNode.
                    val posterNode = adapter.data[position] as PosterNode
                    val poster = posterNode.poster
                    poster?.let {
                        PosterDetailActivity.start(_mActivity, it.id, Poster.Type.LOG_POSTER.type)
                    }
                }
            }
        }
    }

    override fun initData() {
        checkBind()

    }

    /**
     * The event carries a JSON string that is parsed into a MessageBean. Parsing errors are
     * swallowed and the event is ignored, as is an event with null data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshBindStatus(event: MessageEvent) {
        event.data?.let {
            var messageBean: MessageBean? = null
            try {
                messageBean = Gson().fromJson(it, MessageBean::class.java)
            } catch (e: Exception) {
                messageBean = null
            }
            messageBean?.let {
                nextToDo(it)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeyDown(keyDownEvent: KeyDownEvent) {
        // Key events are posted to every subscriber, so a tab that is not currently visible
        // returns here and does not start playback.
        if (!isSupportVisible()) {
            //当前tab未启用
            return
        }

        when (keyDownEvent.keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                // When unbound, the menu key does nothing. When bound, it applies the same
                // empty-list check as the play button.
                if (!Constant.IS_BIND) {
                    return
                } else {
                    if (mPosters.size == 1) {
                        ToastUtils.showSingleToast("请添加海报后播放")
                    } else {
                        startActivity(Intent(_mActivity, PlayActivity::class.java))
                    }
                }
            }
        }
    }

    private fun nextToDo(message: MessageBean?) {
        message?.let {
            // Types 1 and 6 show the bound layout and reload box info and posters. Type 2 logs
            // out, clears the bind flag and returns to the unbound layout with a new QR request.
            // Type 3 only reloads the poster list. Any other type is ignored.
            when (message.type) {
                1 -> {
                    showBind()
                }
                2 -> {
                    SnailAppliction.instance.logout()
                    Constant.IS_BIND = false
                    showUnbind()
                }
                3 -> {
                    getPosterList()
                }
                6 -> {
                    showBind()
                }
            }
        }
    }

    fun checkBind() {
        // Before the layout exists, the synthetic view reference is null; before initRecycler
        // runs, the adapter is null. In either case, the check is skipped.
        rv_home_own_poster ?: return
        mAdapter ?: return
        CommonModel.instance.getIsBind()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<Int>>() {
                override fun onNextWithCatchError(t: BaseEntity<Int>) {
                    t?.let {
                        // Only a successful response with data exactly 1 counts as bound. A
                        // failure, a null data field or a value such as 0 all lead to the unbound
                        // layout.
                        if (it.isSuccess && it.data != null && it.data == 1) {
                            Constant.IS_BIND = true
                            showBind()

                        } else {
                            Constant.IS_BIND = false
                            showUnbind()
                        }
                    }
                }

            })
    }

    private fun showBind() {
        // The two header sections are mutually exclusive: showBind and showUnbind each hide one
        // and show the other.
        mHeader?.findViewById<ConstraintLayout>(R.id.cl_header_own_unbind)?.visibility = View.GONE
        mHeader?.findViewById<LinearLayout>(R.id.ll_header_own_bind)?.visibility = View.VISIBLE
        getBoxInfo()
        getPosterList()
    }

    private fun showUnbind() {
        mHeader?.findViewById<LinearLayout>(R.id.ll_header_own_bind)?.visibility = View.GONE
        mHeader?.findViewById<ConstraintLayout>(R.id.cl_header_own_unbind)?.visibility = View.VISIBLE

        // The unbound list always has exactly two items, a title node and the unbind placeholder
        // node.
        mPosters.clear()
        val posterTitleNode = PosterTitleNode("播放列表")
        mPosters.add(posterTitleNode)
        val posterUnbindNode = PosterUnbindNode()
        mPosters.add(posterUnbindNode)
        mAdapter?.setNewData(mPosters)

        // The device id from Installation is sent to the server to get a login QR code for this
        // device.
        val uuid = Installation.id(_mActivity)

        getLoginQrCode(uuid)
    }

    private fun getBoxInfo() {
        CommonModel.instance.getBoxInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<BoxBean>>() {
                override fun onNextWithCatchError(t: BaseEntity<BoxBean>) {
                    super.onNextWithCatchError(t)
                    t?.let {
                        if (it.isSuccess && it.data != null) {
                            // The inner `it` still refers to the response here, while `header`
                            // names the inflated header view.
                            mHeader?.let {header ->
                                header.findViewById<TextView>(R.id.tv_header_own_vip).text =
                                    "我的等级：${it.data?.level}"
                                header.findViewById<TextView>(R.id.tv_header_own_version).text =
                                    "盒子版本号：V2.2.4"
                                header.findViewById<TextView>(R.id.tv_header_own_shop).text =
                                    "店铺名称：${it.data?.shop_name}"
                                header.findViewById<TextView>(R.id.tv_header_own_exp_time).text =
                                    "到期时间：${
                                        DateUtils.stampToDate(
                                            "yyyy-MM-dd",
                                            it.data!!.over_time
                                        )
                                    }"

                            }
                        }
                    }
                }
            })
    }

    private fun getPosterList() {
        CommonModel.instance.getPosterList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<List<LogPosterBean>>>() {
                override fun onNextWithCatchError(t: BaseEntity<List<LogPosterBean>>) {
                    super.onNextWithCatchError(t)
                    t?.let {
                        // An unsuccessful response leaves the current list and adapter contents as
                        // they are.
                        if (it.isSuccess) {
                            syncPoster(it)
                        }
                    }
                }
            })
    }

    private fun syncPoster(it: BaseEntity<List<LogPosterBean>>) {
        // The play node is always the first item, followed by one PosterNode per server entry. For
        // example, three entries give four items, and null data gives only the play node.
        mPosters.clear()
        val posterPlayNode = PosterPlayNode()
        mPosters.add(posterPlayNode)
        it.data?.let {
            for (posterBean in it) {
                mPosters.add(
                    PosterNode(
                        posterBean.poster,
                        true,
                        posterBean.status_name
                    )
                )
            }
        }
        mAdapter?.setNewData(mPosters)
    }


    private fun getLoginQrCode(uuid: String) {
        CommonModel.instance.getLoginQrCode(uuid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<LoginBean>>() {
                override fun onNextWithCatchError(t: BaseEntity<LoginBean>) {
                    super.onNextWithCatchError(t)
                    t?.let {
                        if (it.isSuccess && it.data != null) {
                            // The login data is handed to the application before its qr field is
                            // drawn. A response without data skips both steps.
                            SnailAppliction.instance.loginSuccess(it.data!!)
                            showQrCode(it.data!!.qr)
                        }
                    }
                }

            })
    }

    /**
     * Encodes content as a UTF-8 QR code on a 100 dp square bitmap with a 2-module quiet zone.
     * Glide then center-crops it and rounds all corners with a 10 px radius into the header's code
     * image. Any encoding exception is printed and leaves the image unchanged.
     */
    private fun showQrCode(content: String?) {
        try {
            mHeader?.findViewById<ImageView>(R.id.iv_header_own_code)?.let {
                //实例化一个BarcodeEncoder
                val barcodeEncoder = BarcodeEncoder()
                val hint = Hashtable<EncodeHintType, String>()
                hint[EncodeHintType.CHARACTER_SET] = "utf-8"
                //设置白边大小
                hint[EncodeHintType.MARGIN] = "2"
                //调用这个方法，得到一个bitmap
                val bitmap = barcodeEncoder.encodeBitmap(
                    content,
                    BarcodeFormat.QR_CODE,
                    DensityUtil.dp2px(100f),
                    DensityUtil.dp2px(100f),
                    hint
                )
                GlideApp.with(_mActivity).load(bitmap).transform(
                    CenterCrop(),
                    RoundedCornersTransformation(
                        10, 0,
                        RoundedCornersTransformation.CornerType.ALL
                    )
                ).into(it)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The collection tile in the header opens the poster collection only when bound;
            // otherwise it shows a login prompt.
            R.id.cl_header_own_col -> {
                if (!Constant.IS_BIND) {
                    ToastUtils.showSingleToast("请登录后查看")
                    return
                }
                startActivity(Intent(_mActivity, PosterColActivity::class.java))
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_home_own
    }

    override fun onDestroy() {
        super.onDestroy()
        // This matches the registration in initView, so the fragment stops receiving events once
        // it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
