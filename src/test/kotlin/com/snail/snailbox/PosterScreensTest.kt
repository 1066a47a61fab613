/*
 * Checks the poster screens by remote key presses against the test server's data: the category
 * browser, the collection list that follows the detail's collect button, and playback opened from
 * the detail. Each test starts at Home with home(). Screens are entered by keys or by starting
 * activities directly. reach() waits for each new activity before its views are read.
 */
package com.snail.snailbox

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.bean.PosterNode
import com.snail.snailbox.ui.activity.PosterCategoryActivity
import com.snail.snailbox.ui.activity.PosterColActivity
import com.snail.snailbox.ui.activity.PosterDetailActivity
import com.snail.snailbox.ui.activity.PosterDetailPlayActivity
import com.snail.snailbox.ui.adapter.HomePosterAdapter
import com.snail.snailbox.ui.fragment.PlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PosterScreensTest : TvTest() {

    /**
     * Reads names from the HomePosterAdapter's data, not from views, so items not laid out still
     * count. Each item must be a PosterNode with a poster, or the cast or !! throws.
     */
    private fun names(recycler: Int) =
        (view<RecyclerView>(recycler).adapter as HomePosterAdapter).data.map { (it as PosterNode).poster!!.name }

    private fun detail(id: Int, type: Int): PosterDetailActivity {
        PosterDetailActivity.start(tv.activity!!, id, type)
        // Waiting until the name view has text lets callers read the detail's views as soon as
        // this returns.
        return reach<PosterDetailActivity>().also { tv.until { view<TextView>(R.id.tv_poster_detail_name).text.isNotEmpty() } }
    }

    @Test
    fun allCategoriesShowThePostersOfTheChosenCategory() {
        home()
        // From Home's starting focus, five RIGHT presses and then ENTER reach the category screen,
        // so a change to Home's layout breaks this path.
        repeat(5) { tv.key("RIGHT") }
        tv.key("ENTER")
        reach<PosterCategoryActivity>()
        // The first category lists six posters, 海报1 to 海报6. DOWN picks the next category, whose
        // eight posters are 海报7 to 海报14.
        tv.until { count(R.id.rv_poster_category_child) == 6 }
        assertEquals(3, count(R.id.rv_poster_category))
        assertEquals((1..6).map { "海报$it" }, names(R.id.rv_poster_category_child))
        tv.key("DOWN")
        tv.until { count(R.id.rv_poster_category_child) == 8 }
        assertEquals((7..14).map { "海报$it" }, names(R.id.rv_poster_category_child))
        // FOCUS_AFTER_DESCENDANTS lets the posters inside the container take focus before the
        // container itself.
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, view<ViewGroup>(R.id.fl_poster_category_child).descendantFocusability)
    }

    /** The detail collects and uncollects through posterAction; the collection screen lists what is collected. */
    @Test
    fun detailCollectsThePosterAndTheCollectionListsIt() {
        home()
        val id = bind()
        tv.activity!!.startActivity(Intent(tv.activity, PosterColActivity::class.java))
        reach<PosterColActivity>()
        // The condition never holds, so this only lets 500 ms pass before the list is checked as
        // empty.
        tv.until(500) { false }
        assertEquals(0, count(R.id.rv_poster_col_poster))
        detail(5, Poster.Type.NORMAL_POSTER.type)
        assertEquals("海报5", view<TextView>(R.id.tv_poster_detail_name).text)
        assertEquals("收藏", view<TextView>(R.id.tv_poster_detail_col).text)
        // DOWN moves focus to the collect button and ENTER toggles it. The label flips to 已收藏 and
        // the server records id 5 for this box.
        tv.key("DOWN").key("ENTER")
        tv.until { view<TextView>(R.id.tv_poster_detail_col).text == "已收藏" }
        assertEquals(listOf(5), server.collectedPosterIds(id))
        // The two BACKs close the detail and the older collection screen, and a new
        // PosterColActivity loads the list again.
        tv.key("BACK").key("BACK")
        tv.activity!!.startActivity(Intent(tv.activity, PosterColActivity::class.java))
        reach<PosterColActivity>()
        tv.until { count(R.id.rv_poster_col_poster) == 1 }
        assertEquals(listOf("海报5"), names(R.id.rv_poster_col_poster))
        detail(5, Poster.Type.NORMAL_POSTER.type)
        tv.key("DOWN").key("ENTER")
        tv.until { view<TextView>(R.id.tv_poster_detail_col).text == "收藏" }
        assertEquals(emptyList<Int>(), server.collectedPosterIds(id))
    }

    @Test
    fun detailPlaysThePosterWithHotProductsAndTheRollNotice() {
        home()
        bind()
        detail(1, Poster.Type.NORMAL_POSTER.type)
        // ENTER on the detail opens playback, and the poster travels as the "poster" extra.
        tv.key("ENTER")
        val play = reach<PosterDetailPlayActivity>()
        assertEquals(1, play.intent.getParcelableExtra<Poster>("poster")!!.id)
        assertTrue(play.supportFragmentManager.fragments.any { it is PlayerFragment })
        tv.until { "柠檬红茶" in tv.texts && view<View>(R.id.cl_play_notice).visibility == View.VISIBLE }
        assertTrue(tv.texts.containsAll(listOf("柠檬红茶", "本周销量第一")))
        assertEquals("今日全场饮品第二杯半价！", view<TextView>(R.id.tv_play_notice).text)
        // After 10 s of pumped time, the hot products show 草莓蛋糕.
        tv.pump(10_000)
        assertTrue("草莓蛋糕" in tv.texts)
        // A type 4 push leaves 柠檬红茶 listed. The type 5 push sent by pushRollOff hides the notice
        // and logs no errors. A type 2 push returns to the detail.
        tv.push("""{"type":4}""")
        assertTrue("柠檬红茶" in tv.texts)
        assertEquals(emptyList<Throwable>(), pushRollOff())
        assertEquals(View.GONE, view<View>(R.id.cl_play_notice).visibility)
        tv.push("""{"type":2}""")
        reach<PosterDetailActivity>()
    }
}
