/*
 * Hosts a playback screen that loads a poster player or a default play fragment, then overlays two
 * server-driven features: a rotating hot-product popup and a scrolling notice bar. Each feature
 * first fetches its broadcast setting and only continues to the content request when that setting
 * is enabled. A broadcast receiver for the "message" action can refresh either feature or log the
 * user out. Hot products rotate by re-arming a timer after each display, with the current index
 * and timer handle kept in fields.
 */
package com.snail.snailbox.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import com.google.gson.Gson
import com.snail.snailbox.R
import com.snail.snailbox.SnailAppliction
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.HotProductBean
import com.snail.snailbox.bean.MessageBean
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.bean.RollBroadcastBean
import com.snail.snailbox.ui.custom.HotProductPopup
import com.snail.snailbox.ui.fragment.PlayFragment
import com.snail.snailbox.ui.fragment.PlayerFragment
import com.snail.snailbox.util.DefaultUtil
import com.snail.snailbox.util.IntervalUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_poster_detail_play.*

class PosterDetailPlayActivity : BaseActivity() {

    // Created on first use and reused across refreshes; dismissed and cleared in onDestroy.
    private var mBroadcastPopup: HotProductPopup? = null

    private val mHotProducts = mutableListOf<HotProductBean>()

    // Index of the product the next timer tick will show, not the one currently visible.
    private var mBroadcastIndex = 0

    // Delay of 10 seconds between popup changes.
    private var mBroadcastLoopTime = 10 * 1000L

    // Handle of the pending rotation timer, captured in onSubscribe so a refresh or the next tick
    // can cancel it.
    private var mBroadcastDisposable: Disposable? = null

    private var mPoster: Poster? = null

    private var mReceiver: Receiver? = null

    override fun getContentViewId() = R.layout.activity_poster_detail_play

    override fun initView() {
        // Stays null when the activity is started without a "poster" extra, which makes initData
        // load PlayFragment instead.
        mPoster = intent?.getParcelableExtra("poster")
        // 注册消息广播
        mReceiver = Receiver()
        val filter = IntentFilter()
        filter.addAction("message")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the receiver must declare its export state; it is registered as
            // not exported, so only this app's broadcasts reach it.
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mReceiver, filter)
        }
    }

    override fun initEvent() {
    }

    override fun initData() {
        // A poster opens PlayerFragment with that poster; otherwise the elvis branch loads
        // PlayFragment with no arguments.
        mPoster?.let { poster ->
            loadRootFragment(R.id.fl_poster_detail_play_root, PlayerFragment.newInstance(poster))
        } ?: loadRootFragment(R.id.fl_poster_detail_play_root, PlayFragment.newInstance())
        getHotProduct()
        getRoll()
    }

    // Cancelling the old timer first means a refresh, such as a type 4 message, never leaves two
    // rotations running at once.
    private fun getHotProduct() {
        // 清除查询热播商品轮询!
        mBroadcastDisposable?.let { disposable ->
            disposable.dispose()
            mBroadcastDisposable = null
        }
        CommonModel.instance
                .getBroadcastSetting(1)
                .filter {
                    // Continues only when the setting succeeded, has at least one entry, and that
                    // first entry has status 1 and is_play 1; otherwise no product request is
                    // made.
                    if (it.isSuccess && it.data != null && (it.data?.size ?: 0) > 0 && it.data?.get(0)?.status == 1 && it.data?.get(0)?.is_play == 1)
                        return@filter true
                    return@filter false
                }
                .concatMap {
                    return@concatMap CommonModel.instance.getHotProduct()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<List<HotProductBean>>>() {
                    override fun onNextWithCatchError(t: BaseEntity<List<HotProductBean>>) {
                        super.onNextWithCatchError(t)
                        // A failed response leaves the current rotation untouched.
                        if (t.isSuccess)
                            syncHotProduct(t.data)
                    }
                })
    }

    // Resets the list and index, shows the first product immediately, and starts rotation; an
    // empty or null list shows nothing and starts no timer.
    private fun syncHotProduct(data: List<HotProductBean>?) {
        mBroadcastIndex = 0
        mHotProducts.clear()
        data?.let {
            mHotProducts.addAll(it)
        }
        if (mHotProducts.size == 0)
            return
        if (mBroadcastPopup == null)
            mBroadcastPopup = HotProductPopup(this)
        mBroadcastPopup?.setNewData(mHotProducts[mBroadcastIndex])?.show(findViewById(R.id.fl_poster_detail_play_root))
        loopHotProduct()
    }

    // Advances the index with wraparound and arms one timer. For three products: sync shows 0 and
    // sets the index to 1, the tick shows 1 and sets it to 2, the next tick shows 2 and wraps to
    // 0.
    private fun loopHotProduct() {
        mBroadcastIndex += 1
        if (mBroadcastIndex >= mHotProducts.size)
            mBroadcastIndex = 0
        // 清除查询热播商品轮询!
        mBroadcastDisposable?.let { disposable ->
            disposable.dispose()
            mBroadcastDisposable = null
        }
        IntervalUtil.getInstance()
                .interval(mBroadcastLoopTime)
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<Long>() {


                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        mBroadcastDisposable = d
                    }

                    // Calling loopHotProduct here disposes this subscription through
                    // mBroadcastDisposable and arms a fresh one, so each timer fires once per
                    // display.
                    override fun onNextWithCatchError(t: Long) {
                        super.onNextWithCatchError(t)
                        mBroadcastPopup?.setNewData(mHotProducts[mBroadcastIndex])?.show(findViewById(R.id.fl_poster_detail_play_root))
                        loopHotProduct()
                    }

                })
    }

    // Uses setting type 4; unlike the product path, a disabled setting also hides the notice bar.
    private fun getRoll() {
        CommonModel.instance
                .getBroadcastSetting(4)
                .filter {
                    if (it.isSuccess && it.data != null && (it.data?.size ?: 0) > 0 && it.data?.get(0)?.status == 1 && it.data?.get(0)?.is_play == 1)
                        return@filter true
                    // The filter runs before observeOn, so it may be off the main thread; the view
                    // change is posted to the UI thread.
                    runOnUiThread { cl_play_notice.visibility = View.GONE }
                    return@filter false
                }
                .concatMap {
                    return@concatMap CommonModel.instance.getScrollBroadcast()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<List<RollBroadcastBean>>>() {
                    override fun onNextWithCatchError(t: BaseEntity<List<RollBroadcastBean>>) {
                        super.onNextWithCatchError(t)
                        if (t.isSuccess)
                            syncRoll(t.data)
                    }
                })
    }

    // Null or empty lists hide the bar; otherwise only the first item's content is shown, with
    // "暂无公告" when it is missing.
    private fun syncRoll(list: List<RollBroadcastBean>?) {
        if (list == null) {
            cl_play_notice.visibility = View.GONE
            return
        }
        if (list.isNotEmpty()) {
            val bean = list[0]
            // A hidden bar is made visible first, and the text and marquee are applied in a
            // one-time layout callback once the view has been laid out.
            if (cl_play_notice.visibility == View.GONE) {
                cl_play_notice.visibility = View.VISIBLE
                cl_play_notice.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed on first call so later layouts do not reset the text.
                        cl_play_notice.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        tv_play_notice.text = DefaultUtil.getString(bean.content, "暂无公告")
                        tv_play_notice.setMarqueeEnable(true)
                    }
                })
            } else {
                tv_play_notice.text = DefaultUtil.getString(bean.content, "暂无公告")
                tv_play_notice.setMarqueeEnable(true)
            }
        } else {
            cl_play_notice.visibility = View.GONE
        }
    }

    /**
     * 消息广播接收器
     */
    inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val data = intent?.getStringExtra("data")
            var bean: MessageBean? = null
            try {
                // Malformed JSON is swallowed, leaving bean null so the message is ignored.
                bean = Gson().fromJson(data, MessageBean::class.java)
            } catch (e: Exception) {
            }
            bean?.let {
                nextToDo(it)
            }
        }
    }

    private fun nextToDo(bean: MessageBean?) {
        // Type 2 logs out and closes the screen, 5 reloads the notice, 4 reloads hot products;
        // other types do nothing.
        when (bean?.type) {
            2 -> {
                SnailAppliction.instance.logout()
                finish()
            }
            5 -> {
                getRoll()
            }
            4 -> {
                getHotProduct()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView.
        unregisterReceiver(mReceiver)
        mBroadcastPopup?.let {
            it.dismiss()
            mBroadcastPopup = null
        }
    }
}
