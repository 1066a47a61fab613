/*
 * An abstract activity base that pushes each of its lifecycle callbacks into a BehaviorSubject, so
 * Rx streams can be bound to those events. onCreate sets the layout when getContentViewId is
 * nonzero and keeps the screen on. If the layout has a snailTitle toolbar, it becomes the action
 * bar, with a back arrow that finishes the activity. onCreate then calls initView, initEvent and
 * initData in that order. Key events pass through a filter before normal dispatch.
 */
package com.snail.snailbox.base

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import com.snail.snailbox.R
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import me.yokeyword.fragmentation.SupportActivity

abstract class BaseActivity : SupportActivity(), LifecycleProvider<ActivityEvent>, View.OnClickListener {

    /**
     * Holds the latest lifecycle event; as a BehaviorSubject it replays that event to streams that
     * subscribe late.
     */
    private val lifecycleSubject: BehaviorSubject<ActivityEvent> = BehaviorSubject.create()

    override fun lifecycle(): Observable<ActivityEvent> {
        // hide() exposes a plain Observable, so callers cannot push events into the subject.
        return lifecycleSubject.hide()
    }

    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event)
    }

    override fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(ActivityEvent.CREATE)
        if (getContentViewId() != 0) {
            setContentView(getContentViewId())
        }
        // Toolbar setup runs only when the current layout has a view with id snailTitle.
        if (findViewById<Toolbar>(R.id.snailTitle) != null) {
            setSupportActionBar(findViewById<Toolbar>(R.id.snailTitle))
            findViewById<Toolbar>(R.id.snailTitle).setNavigationIcon(R.drawable.ic_arrow_24dp)
            findViewById<Toolbar>(R.id.snailTitle).setNavigationOnClickListener {
                finish()
            }
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The hooks run after the content view and toolbar exist, so initView can look up views.
        initView()
        initEvent()
        initData()
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
    }

    override fun onPause() {
        // Pause, stop and destroy are emitted before super, so bound streams end before the
        // framework tears down.
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        super.onDestroy()
    }

    override fun onClick(v: View?) {

    }

    private var mLastKeyDownTime: Long = 0

    // Swallows repeated key events and key-downs arriving within 120 ms of the previous one.
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Null events and every auto-repeat event are reported as handled and never dispatched.
        if (event == null || event.repeatCount != 0) {
            return true
        }
        val currentTime = System.currentTimeMillis()
        return if (event.action == KeyEvent.ACTION_DOWN) {
            // Example: downs at 1000 ms and 1100 ms differ by 100, so the second is swallowed and
            // the stored time stays 1000; a down at 1130 differs by 130 and passes.
            if (currentTime - mLastKeyDownTime > 120) {
                mLastKeyDownTime = currentTime
                super.dispatchKeyEvent(event)
            } else {
                true
            }
        } else {
            // Non-down actions such as ACTION_UP dispatch normally even when their key-down was
            // swallowed.
            super.dispatchKeyEvent(event)
        }
    }

    /**
     * Layout resource for onCreate; returning 0 skips setContentView.
     */
    abstract fun getContentViewId(): Int

    abstract fun initView()

    abstract fun initEvent()

    abstract fun initData()

}
