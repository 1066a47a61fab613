package com.snail.snailbox

import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.ui.activity.HomeActivity
import com.snail.snailbox.ui.activity.PlayActivity
import com.snail.snailbox.ui.fragment.PlayerFragment
import com.snail.snailbox.ui.fragment.PreloadingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlayListTest : TvTest() {

    /** Home, bind the box, MENU on the My tab: the play list starts with its first poster. */
    private fun play(): PlayActivity {
        home()
        tv.key("RIGHT").key("RIGHT")
        bind()
        tv.key("MENU")
        return reach<PlayActivity>().also { tv.until { playing() == 1 } }
    }

    private fun fragments() = (tv.activity as PlayActivity).supportFragmentManager.fragments

    /**
     * Null when no PlayerFragment or more than one is present.
     */
    private fun playing() = fragments().filterIsInstance<PlayerFragment>().singleOrNull()?.arguments?.getParcelable<Poster>("poster")?.id

    /** Templates for their duration or 15 s, the expired poster and the one not to play left out, a video to its end. */
    @Test
    fun playListPlaysTheUnexpiredPostersInTurn() {
        play()
        val turns = mutableListOf(1 to SystemClock.uptimeMillis())
        // 70 samples of 500 ms cover 35 s of playback.
        repeat(70) {
            tv.pump(500)
            playing()?.takeIf { it != turns.last().first }?.let { turns.add(it to SystemClock.uptimeMillis()) }
        }
        // After 1, 3 and 17 the list wraps back to 1; the expired poster and the one not to play
        // never appear.
        assertEquals(listOf(1, 3, 17, 1), turns.map { it.first }.take(4))
        // Times are rounded to whole seconds: a change seen 15,000 ms later gives (15000 + 500) /
        // 1000 = 15.
        val shown = turns.zipWithNext { a, b -> (b.second - a.second + 500) / 1000 }
        // 15 s for a template without a duration, 8 s from a template's own duration, 10 s for the
        // video.
        assertEquals(listOf(15L, 8L, 10L), shown.take(3))
        assertTrue(tv.texts.containsAll(listOf("柠檬红茶", "今日全场饮品第二杯半价！")))
    }

    @Test
    fun whenNoPosterIsLeftThePreloadingPageShowsTheShop() {
        play()
        // Unbinding on the server leaves no poster, and push type 3 makes the list reload.
        CommonModel.instance.unbindBox().blockingFirst()
        tv.push("""{"type":3}""")
        tv.until { fragments().any { it is PreloadingFragment } }
        assertEquals(null, playing())
        assertEquals("蜗牛便利店(文三路店)", view<TextView>(R.id.tv_preloading_shop_name).text)
    }

    /** Pushed: 4 reloads the hot products, 5 the notice (hidden once the shop turns it off), 2 logs out. */
    @Test
    fun playListTakesPushedMessages() {
        play()
        // After 10 s the hot products are on screen.
        tv.pump(10_000)
        assertTrue("草莓蛋糕" in tv.texts)
        tv.push("""{"type":4}""")
        assertTrue("柠檬红茶" in tv.texts)
        assertEquals(View.VISIBLE, view<View>(R.id.cl_play_notice).visibility)
        assertEquals(emptyList<Throwable>(), pushRollOff())
        assertEquals(View.GONE, view<View>(R.id.cl_play_notice).visibility)
        tv.push("""{"type":2}""")
        reach<HomeActivity>()
    }

    /** The server's messages are polled every 10 minutes, also after a pushed 5: 2 logs out. */
    @Test
    fun playListPollsTheServersMessages() {
        play()
        // A pushed 5 must not stop the 10 minute poll.
        tv.push("""{"type":5}""")
        CommonModel.instance.unbindBox().blockingFirst()
        // At 9 minutes the poll has not run yet, so playback goes on.
        tv.pump(9 * 60_000)
        assertTrue(tv.activity is PlayActivity)
        tv.pump(60_000)
        reach<HomeActivity>()
        // Logging out stores UUID 0.
        assertEquals(0, SnailAppliction.sp.getInt("uuid", -1))
    }
}
