/*
 * Sends a repeating heartbeat request for as long as the service lives. onCreate starts a timer
 * from IntervalUtil. Each tick calls CommonModel.heart() on an io thread, and each reply reaching
 * onNextWithCatchError on the main thread starts a new timer. Both kinds of subscription store
 * their handle in one field, which onDestroy disposes.
 */
package com.snail.snailbox.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.util.IntervalUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HeartbeatService : Service() {

    /**
     * 2 × 60 × 1000 = 120000. This same length is passed to IntervalUtil each time the loop
     * restarts.
     */
    private val mHeartTime = 2L * 60 * 1000
    /**
     * Holds only the latest handle. Every onSubscribe, whether from the timer or from the request,
     * overwrites it, so onDestroy disposes just that one.
     */
    private var mDisposable: Disposable? = null

    override fun onBind(intent: Intent): IBinder {
        // The binder has no methods of its own. The heartbeat loop is started from onCreate, not
        // by binding.
        return HeartbeatBinder()
    }

    override fun onCreate() {
        super.onCreate()
        loopHeartbeat()
    }

    private fun loopHeartbeat() {
        IntervalUtil.getInstance().interval(mHeartTime)
            .subscribe(object : BaseSubscriber<Long>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable = d
                }

                override fun onNextWithCatchError(t: Long) {
                    super.onNextWithCatchError(t)
                    // One request goes out per tick. Its reply handler calls loopHeartbeat again,
                    // so a fresh timer is subscribed after each reply.
                    postHeartbeat()
                }
            })
    }

    private fun postHeartbeat() {
        CommonModel.instance.heart()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<BaseEntity<Any>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable = d
                }

                override fun onNextWithCatchError(t: BaseEntity<Any>) {
                    super.onNextWithCatchError(t)
                    loopHeartbeat()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The field is cleared after disposing, so a second call finds null and does nothing.
        mDisposable?.let {
            it.dispose()
            mDisposable = null
        }
    }

    inner class HeartbeatBinder : Binder()
}
