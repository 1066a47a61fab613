/*
 * Fills the play screen's scrolling notice after layout. On the first global layout pass it
 * unregisters itself, sets the broadcast content with "暂无公告" as the fallback given to
 * DefaultUtil.getString, and turns the marquee on.
 */
package com.snail.snailbox.ui.activity

import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout

import com.snail.snailbox.R
import com.snail.snailbox.bean.RollBroadcastBean
import com.snail.snailbox.ui.custom.MarqueeTextView
import com.snail.snailbox.util.DefaultUtil

class RollNoticeLayoutListener internal constructor(
    private val bean: RollBroadcastBean, private val activity: PlayActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removing itself first makes this run only once. Otherwise every later layout pass would
        // set the text and restart the marquee again.
        activity.findViewById<ConstraintLayout>(R.id.cl_play_notice).viewTreeObserver.removeOnGlobalLayoutListener(
            this
        )
        activity.findViewById<MarqueeTextView>(R.id.tv_play_notice)
            .setText(DefaultUtil.getString(bean.content, "暂无公告"))
        activity.findViewById<MarqueeTextView>(R.id.tv_play_notice).setMarqueeEnable(true)
    }

}
