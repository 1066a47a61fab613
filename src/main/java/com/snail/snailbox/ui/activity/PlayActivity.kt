/*
 * Runs a playback screen that shows three things at once: rotating posters in fl_play_root, a
 * rotating hot-product popup, and a scrolling notice bar, each loaded through CommonModel.
 * initView registers a local "message" receiver and shows a preloading fragment. initData loads
 * posters only after storage permission is granted, and loads hot products and the notice straight
 * away. A ten-minute message poll (loopMessage to getMessage to nextToDo) decides which part to
 * reload, and the receiver can hand nextToDo a message early. Each rotation keeps its own
 * Disposable field, which is disposed before a new timer is stored, so each rotation runs at most
 * one timer of its own.
 */
package com.snail.snailbox.ui.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.snail.snailbox.R
import com.snail.snailbox.SnailAppliction
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.HotProductBean
import com.snail.snailbox.bean.LogPosterBean
import com.snail.snailbox.bean.MessageBean
import com.snail.snailbox.bean.RollBroadcastBean
import com.snail.snailbox.ui.custom.HotProductPopup
import com.snail.snailbox.ui.custom.MarqueeTextView
import com.snail.snailbox.ui.fragment.PlayerFragment
import com.snail.snailbox.ui.fragment.PreloadingFragment
import com.snail.snailbox.util.DefaultUtil
import com.snail.snailbox.util.IntervalUtil
import com.snail.snailbox.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import me.yokeyword.fragmentation.anim.FragmentAnimator

class PlayActivity : BaseActivity() {

    private var mDisposable: Disposable? = null
    /**
     * 1 * 10 * 60 * 1000 = 600000 ms, which is the ten-minute wait passed to IntervalUtil between
     * message polls.
     */
    private val mLoopTime = 1 * 10 * 60 * 1000L
    /**
     * Holds the pending poster-list request, so that a repeated getPosterList cancels the earlier
     * one before it can call syncPoster.
     */
    private var mSyncDisposable: Disposable? = null
    /**
     * Holds only posters whose end_time, in epoch seconds, was still ahead when syncPoster ran;
     * expired entries are removed later by removeExpPoster.
     */
    private val mPosterList = arrayListOf<LogPosterBean>()
    /**
     * The fragment now shown in fl_play_root; initView sets it before any other use. Replacing it
     * always goes through startWithPop on the old fragment, so only one poster fragment stays on
     * the stack.
     */
    private lateinit var mPosterFragment: BaseFragment
    /**
     * Index of the poster on screen; removeExpPoster may leave it at -1 for a moment, which the
     * increment in loopPoster turns back into a valid index.
     */
    private var mPosterIndex = 0
    /**
     * Wait in ms before loopPoster moves on; checkPosterType sets it from each poster's duration,
     * and loopNextPoster sets it to 0.
     */
    private var mPosterLoopTime: Long = 15 * 1000L

    /**
     * 广播服务
     */
    private var mBroadcastIndex = 0
    /**
     * Created on the first non-empty product list and reused after that; onDestroy dismisses it.
     */
    private var mBroadcastPopup: HotProductPopup? = null
    private val mHotProducts = arrayListOf<HotProductBean>()
    private var mBroadcastDisposable: Disposable? = null
    /**
     * Each hot product stays in the popup for 10 s before the next one replaces it.
     */
    private var mBroadcastLoopTime: Long = 10 * 1000L

    private var mPosterDisposable: Disposable? = null
    private lateinit var mReceiver: Receiver


    /**
     * Lets another part of the app push a MessageBean as JSON in the "data" extra. A missing extra
     * or bad JSON leaves bean null, and the message is then ignored.
     */
    inner class Receiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            var bean: MessageBean? = null
            try {

                val json = intent?.getStringExtra("data")
                bean = Gson().fromJson(json, MessageBean::class.java)
            } catch (e: Exception) {


            }
            if (bean != null) {
                // Stops the ten-minute timer first, because the type 2 and type 3 branches of
                // nextToDo do not restart the poll themselves.
                if (mDisposable != null) {
                    mDisposable?.dispose()
                    mDisposable = null
                }
                nextToDo(bean)
            }
        }

    }


    /**
     * The same slide animation is used for entering and for popping fragments, so forward and back
     * look the same.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return FragmentAnimator(
            R.anim.screen_translation_in,
            R.anim.screen_translation_out,
            R.anim.screen_translation_in,
            R.anim.screen_translation_out
        )
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_play
    }

    override fun initEvent() {

    }

    /**
     * The receiver is registered as not exported, so it only gets "message" broadcasts from inside
     * this app; onDestroy unregisters it.
     */
    override fun initView() {
        mReceiver = Receiver()
        val filter = IntentFilter()
        filter.addAction("message")
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // The preloading fragment holds the root frame until syncPoster has posters to play.
        mPosterFragment = PreloadingFragment.newInstance()
        loadRootFragment(R.id.fl_play_root, mPosterFragment)
    }

    override fun initData() {
        // RxPermissions emits true only when both storage permissions are granted; posters are
        // only loaded then, while the two calls below run either way.
        RxPermissions(this)
            .request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribe(object : BaseSubscriber<Boolean>() {
                override fun onNextWithCatchError(t: Boolean) {
                    super.onNextWithCatchError(t)
                    if (t) {
                        getPosterList()
                    } else {
                        ToastUtils.showSingleLongToast("未授予权限")
                    }
                }
            })
        getHotProduct()
        getRoll()
    }

    /***********************************  Branch Start *********************************/

    private fun getHotProduct() {
        // Stops the product rotation before reloading. If HotProductSettingFilter drops the
        // setting, the popup keeps its last product and no longer rotates.
        if (mBroadcastDisposable != null) {
            mBroadcastDisposable?.dispose()
            mBroadcastDisposable = null
        }
        CommonModel
            .instance
            .getBroadcastSetting(1)
            .filter(HotProductSettingFilter)
            .concatMap(HotProductRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<List<HotProductBean>>>() {
                override fun onNextWithCatchError(t: BaseEntity<List<HotProductBean>>) {
                    super.onNextWithCatchError(t)
                    if (t.isSuccess) {
                        syncHotProduct(t.data)
                    }
                }
            })
    }

    /**
     * 逻辑同海报
     */
    private fun syncHotProduct(data: List<HotProductBean>?) {
        // The rotation starts again from the first product. An empty or null list returns at once,
        // so the popup keeps whatever it last showed and stays still.
        mBroadcastIndex = 0
        mHotProducts.clear()
        data?.let {
            mHotProducts.addAll(data)
        }
        if (mHotProducts.size == 0) {
            return
        }
        if (mBroadcastPopup == null) {
            mBroadcastPopup = HotProductPopup(this)
        }
        // Shows product 0; loopHotProduct then moves the index forward, so its next tick shows
        // product 1.
        mBroadcastPopup?.setNewData(mHotProducts[mBroadcastIndex])?.show(findViewById<FrameLayout>(R.id.fl_play_root))
        loopHotProduct()
    }

    /**
     * Moves the index first and then schedules the show. With 3 products the order is 0, 1, 2, 0,
     * and so on. With one product the index stays 0 and the same product is shown again every 10
     * s.
     */
    private fun loopHotProduct() {
        ++mBroadcastIndex
        if (mBroadcastIndex >= mHotProducts.size) { // 最后一个或者超出
            mBroadcastIndex = 0
        }
        if (mBroadcastDisposable != null) {
            mBroadcastDisposable?.dispose()
            mBroadcastDisposable = null
        }
        IntervalUtil
            .getInstance()
            .interval(mBroadcastLoopTime)
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<Long>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mBroadcastDisposable = d
                }

                override fun onNextWithCatchError(t: Long) {
                    super.onNextWithCatchError(t)
                    mBroadcastPopup?.setNewData(mHotProducts[mBroadcastIndex])
                        ?.show(findViewById<FrameLayout>(R.id.fl_play_root))
                    // Calling itself schedules the next step; it disposes this subscription before
                    // storing the new one.
                    loopHotProduct()
                }
            })
    }

    /**
     * 4 roll ，最多一条
     */
    private fun getRoll() {
        // Reads setting type 4. Only a first entry with status 1 and is_play 1 goes on to
        // RollBroadcastRequest; any other response hides the notice bar and stops the chain.
        CommonModel
            .instance
            .getBroadcastSetting(4)
            .filter {
                if (it.isSuccess) {
                    if (it.data?.size ?: 0 > 0) {
                        val boxNoticeSettingBean = it.data?.get(0)
                        if (boxNoticeSettingBean?.status == 1 && boxNoticeSettingBean.is_play == 1) {
                            return@filter true
                        }
                    }
                }
                // Wrapped in runOnUiThread because, with subscribeOn(io), this filter may run off
                // the main thread.
                runOnUiThread { findViewById<ConstraintLayout>(R.id.cl_play_notice).visibility = View.GONE } // 作为不能播放处理，注意
                return@filter false
            }
            .concatMap(RollBroadcastRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<List<RollBroadcastBean>>>() {
                override fun onNextWithCatchError(t: BaseEntity<List<RollBroadcastBean>>) {
                    super.onNextWithCatchError(t)
                    if (t.isSuccess) {
                        syncRoll(t.data)
                    }
                }
            })
    }

    /**
     * Only the first RollBroadcastBean is used. A null or empty list hides the bar.
     */
    private fun syncRoll(list: List<RollBroadcastBean>?) {
        if (list == null) {
            findViewById<ConstraintLayout>(R.id.cl_play_notice).visibility = View.GONE
            return
        }
        if (list.isNotEmpty()) {
            val rollBroadcastBean = list[0]
            // A bar that is still hidden has no width yet, so its text is set later by
            // RollNoticeLayoutListener. A bar that is already visible has its text and marquee
            // updated at once, with 暂无公告 passed as the default.
            if (findViewById<ConstraintLayout>(R.id.cl_play_notice).visibility == View.GONE) {
                findViewById<ConstraintLayout>(R.id.cl_play_notice).visibility = View.VISIBLE

                // 布局完成后再设置公告内容并开始滚动
                findViewById<ConstraintLayout>(R.id.cl_play_notice).viewTreeObserver.addOnGlobalLayoutListener(
                    RollNoticeLayoutListener(rollBroadcastBean, this)
                )
            } else {
                findViewById<MarqueeTextView>(R.id.tv_play_notice).text =
                    DefaultUtil.getString(rollBroadcastBean.content, "暂无公告")
                findViewById<MarqueeTextView>(R.id.tv_play_notice).setMarqueeEnable(true)
            }
        } else {
            findViewById<ConstraintLayout>(R.id.cl_play_notice).visibility = View.GONE
        }

    }

    /***********************************  Branch End *********************************/

    /***********************************  Poster Start **********************************/
    private fun getPosterList() {
        // Cancels any poster request still pending, so a late older response cannot overwrite the
        // newer list.
        if (mSyncDisposable != null) {
            mSyncDisposable?.dispose()
            mSyncDisposable = null
        }
        CommonModel
            .instance
            .getPosterList(0, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<List<LogPosterBean>>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mSyncDisposable = d
                }

                override fun onNextWithCatchError(t: BaseEntity<List<LogPosterBean>>) {
                    super.onNextWithCatchError(t)
                    if (t.isSuccess) {
                        syncPoster(t)
                    }
                }
            })
    }

    /**
     * Rebuilds the list from posters that have not yet ended. For example, at 1000 s a poster
     * ending at 999 is dropped and one ending at 1001 is kept. The message poll is restarted at
     * the end in every case.
     */
    private fun syncPoster(t: BaseEntity<List<LogPosterBean>>) {
        mPosterList.clear()
        t.data?.let { data ->
            data.forEach {
                if ((System.currentTimeMillis() / 1000) < it.end_time) {
                    mPosterList.add(it)
                }
            }
        }
        mPosterIndex = 0
        if (mPosterList.size == 0) {
            if (mPosterFragment is PlayerFragment) {
                // Inside apply, mPosterFragment is still the old fragment, so the old fragment
                // starts the new one and pops itself before the field is reassigned.
                mPosterFragment =
                    PreloadingFragment.newInstance().apply { mPosterFragment.startWithPop(this) }
            }
            if (mPosterDisposable != null) {
                mPosterDisposable?.dispose()
                mPosterDisposable = null
            }
        } else {
            // A non-empty list always builds a new player for poster 0, even if a player is
            // already showing.
            checkPosterType(false)
        }
        loopMessage()
    }

    /**
     * Moves to the next poster with wraparound and stops the current timer. If that poster has
     * expired it is removed, and removeExpPoster calls back in here. Otherwise
     * checkPosterType(true) runs after mPosterLoopTime.
     */
    private fun loopPoster() {
        ++mPosterIndex
        if (mPosterIndex >= mPosterList.size) { // 最后一个或者超出
            mPosterIndex = 0
        }
        if (mPosterDisposable != null) {
            mPosterDisposable?.dispose()
            mPosterDisposable = null
        }
        // This check uses >, while syncPoster uses <, so a poster whose end_time equals the
        // current second stays.
        if ((System.currentTimeMillis() / 1000) > mPosterList[mPosterIndex].end_time) { // 过期移除
            removeExpPoster()
            return
        }
        IntervalUtil
            .getInstance()
            .interval(mPosterLoopTime)
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<Long>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mPosterDisposable = d
                }

                override fun onNextWithCatchError(t: Long) {
                    super.onNextWithCatchError(t)
                    checkPosterType(true)
                }
            })
    }

    /**
     * With false, a new PlayerFragment is always built. With true, one is built only when there is
     * more than one poster, so a single poster keeps its fragment and is not reloaded.
     */
    private fun checkPosterType(checkMoreOne: Boolean) {
        if (!checkMoreOne) { // 不看数量，每次切换数据源
            mPosterFragment = PlayerFragment.newInstance(mPosterList[mPosterIndex].poster).apply {
                mPosterFragment.startWithPop(this)
            }
        } else if (mPosterList.size > 1) { // 超过一个，每次切换资源
            mPosterFragment = PlayerFragment.newInstance(mPosterList[mPosterIndex].poster).apply {
                mPosterFragment.startWithPop(this)
            }
        }


        // Type 3 sets no timer here, so the rotation only moves on when loopNextPoster is called.
        if (mPosterList[mPosterIndex].poster.type != 3) {
            if (mPosterList[mPosterIndex].poster.duration == 0) { // 兼容后台设置，默认15000ms
                // duration默认 0 兼容 15e3
                mPosterLoopTime = 15 * 1000L
                loopPoster()
            } else {
                // duration is in seconds; a duration of 20 gives a 20000 ms wait.
                mPosterLoopTime = mPosterList[mPosterIndex].poster.duration * 1000L
                loopPoster()
            }
        }
    }

    /**
     * 海报播放结束 检测是否有下一个
     * 切换到下一个或移除了过期海报返回true，否则返回false
     */
    fun loopNextPoster(): Boolean = if (mPosterList.size > 1) {
        // A zero wait makes loopPoster's timer fire with no delay; the next checkPosterType then
        // sets the wait from the new poster.
        mPosterLoopTime = 0
        loopPoster()
        true
    } else {
        // 只有一个文件
        // 没有下一个
        if ((System.currentTimeMillis() / 1000) > mPosterList[mPosterIndex].end_time) {
            // A single expired poster is removed; this empties the list and shows the preloading
            // fragment again.
            removeExpPoster()
            true
        } else {
            false
        }
    }

    /**
     * 有过期的，移除
     */
    private fun removeExpPoster() {
        // Removes the poster at the current index. If none are left, it goes back to preloading
        // and stops the timer.
        mPosterList.removeAt(mPosterIndex)
        if (mPosterList.size == 0) {
            mPosterIndex = 0
            mPosterFragment =
                PreloadingFragment.newInstance().apply { mPosterFragment.startWithPop(this) }
            if (mPosterDisposable != null) {
                mPosterDisposable?.dispose()
                mPosterDisposable = null
            }
        } else {
            // Moves the index back one so that loopPoster's increment lands on the item that moved
            // into the removed slot. For example, removing B at index 1 from [A,B,C] leaves [A,C]
            // at index 0, and loopPoster then shows C at index 1.
            --mPosterIndex
            loopPoster()
        }
    }

    /***********************************  Poster End *********************************/

    /************************* Message Start *******************************/

    private fun loopMessage() {
        // Each call replaces the earlier poll timer, so only one ten-minute countdown is active at
        // a time.
        if (mDisposable != null) {
            mDisposable?.dispose()
            mDisposable = null
        }
        IntervalUtil
            .getInstance()
            .interval(mLoopTime)
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<Long>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable = d
                }

                override fun onNextWithCatchError(t: Long) {
                    super.onNextWithCatchError(t)
                    getMessage()
                }
            })
    }

    private fun getMessage() {
        CommonModel
            .instance
            .getMessage(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<MessageBean>>() {
                override fun onNextWithCatchError(t: BaseEntity<MessageBean>) {
                    super.onNextWithCatchError(t)
                    // A null or failed result restarts the poll at once; a message goes to
                    // nextToDo, which decides whether to restart it.
                    if (t.isSuccess) { // 请求到数据之后再执行 loop
                        if (t.data == null) {
                            loopMessage()
                        } else {
                            nextToDo(t.data)
                        }
                    } else { // 请求不到数据，继续loop
                        loopMessage()
                    }
                }
            })
    }

    /**
     * Types 1, 4, 5 and unknown types restart the poll directly. Type 3 relies on syncPoster to
     * restart it after a successful reload. Type 2 logs out and closes the activity without
     * restarting it.
     */
    private fun nextToDo(data: MessageBean?) {
        data?.let { item ->
            when (item.type) {
                1 -> {
                    loopMessage()
                }
                2 -> {
                    SnailAppliction.instance.logout()
                    finish()
                }
                3 -> {
                    getPosterList()
                }
                4 -> {
                    getHotProduct()
                    loopMessage()
                }
                5 -> {
                    getRoll()
                    loopMessage()
                }
                else -> {
                    loopMessage()
                }
            }
        }
    }

    /************************* Message End *******************************/

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registerReceiver call in initView.
        unregisterReceiver(mReceiver)
        if (mBroadcastPopup != null) {
            // Dismissing the popup before the activity goes keeps it from staying attached to the
            // closed window.
            mBroadcastPopup?.dismiss()
            mBroadcastPopup = null
        }
    }
}
