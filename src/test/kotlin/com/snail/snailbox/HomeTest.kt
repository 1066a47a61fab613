/*
 * Drives the home screen through key presses and pushed messages against the test shop server. The
 * tests cover the tab order and services, recommended posters and their paging, the library tab's
 * banner, entries and sections, the My tab before and after binding, brands, and the store tab.
 * Each test starts from home(). bind() binds the box on the server, while tv.until and tv.pump
 * advance time until a condition holds or a period passes. onKey records only the key codes posted
 * while this class is registered on EventBus.
 */
package com.snail.snailbox

import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.snail.snailbox.bean.Category
import com.snail.snailbox.bean.PosterMoreNode
import com.snail.snailbox.bean.PosterNode
import com.snail.snailbox.bean.PosterTitleNode
import com.snail.snailbox.event.KeyDownEvent
import com.snail.snailbox.service.HeartbeatService
import com.snail.snailbox.service.LocationService
import com.snail.snailbox.ui.activity.BrandMaterialActivity
import com.snail.snailbox.ui.activity.HomeActivity
import com.snail.snailbox.ui.activity.LinkageActivity
import com.snail.snailbox.ui.activity.PlayActivity
import com.snail.snailbox.ui.activity.PosterColActivity
import com.snail.snailbox.ui.activity.PosterDetailActivity
import com.snail.snailbox.ui.activity.PosterMoreActivity
import com.snail.snailbox.ui.adapter.HomePosterAdapter
import com.snail.snailbox.ui.custom.UnbindDialog
import com.snail.snailbox.ui.fragment.HomeLibraryFragment
import com.snail.snailbox.ui.fragment.HomeOwnFragment
import com.snail.snailbox.ui.fragment.HomeStoreFragment
import com.snail.snailbox.util.Constant
import com.youth.banner.Banner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class HomeTest : TvTest() {
    /**
     * Filled by onKey only while this test object is registered on EventBus.
     */
    private val keys = mutableListOf<Int?>()

    @Subscribe
    fun onKey(event: KeyDownEvent) {
        keys.add(event.keyCode)
    }

    /**
     * single() fails unless exactly one fragment is visible, so every use of this also checks that
     * no two tabs show at once.
     */
    private fun shown() = (tv.activity as FragmentActivity).supportFragmentManager.fragments.single { it.isVisible }

    /**
     * Reads the adapter's data list rather than its child views, so items not yet laid out are
     * counted too.
     */
    private fun posters(recycler: Int) = (view<RecyclerView>(recycler).adapter as HomePosterAdapter).data

    @Test
    fun homeHoldsTheTabsStartsTheServicesAndHandsOnKeys() {
        home()
        // The first seven texts on screen are the tab titles, in order.
        assertEquals(listOf("推荐", "海报", "我的", "品牌", "门店", "全部分类", "设置"), tv.texts.take(7))
        assertTrue(tv.runningServices.keys.containsAll(listOf(HeartbeatService::class.java.name, LocationService::class.java.name)))
        tv.key("RIGHT")
        assertTrue(shown() is HomeLibraryFragment)
        EventBus.getDefault().register(this)
        // Registering only around this key keeps earlier keys out of the list, so MENU must be the
        // single KeyDownEvent posted.
        tv.key("MENU")
        EventBus.getDefault().unregister(this)
        assertEquals(listOf<Int?>(KeyEvent.KEYCODE_MENU), keys)
    }

    @Test
    fun recommendedPostersOpenTheDetailOnlyForABoundBox() {
        home()
        // The first page holds 15 posters.
        assertEquals(15, count(R.id.rv_home_recommend_poster))
        tv.key("DOWN").key("ENTER")
        // While unbound, choosing a poster opens the dialog tagged "unbind" instead of the detail;
        // if this fails, the message names the current activity.
        assertTrue(tv.activity!!.javaClass.simpleName, (tv.activity as FragmentActivity).supportFragmentManager.findFragmentByTag("unbind") is UnbindDialog)
        tv.key("BACK")
        bind()
        // After bind() the same key opens the detail with the first poster's id 1 and type 2.
        tv.key("ENTER")
        val detail = reach<PosterDetailActivity>()
        assertEquals(1, detail.intent.getIntExtra("id", 0))
        assertEquals(2, detail.intent.getIntExtra("type", 0))
    }

    /** The next page loads when the list rests at its bottom, and only while pages remain. */
    @Test
    fun recommendedPagesAtTheBottomWhilePagesRemain() {
        home()
        val list = view<RecyclerView>(R.id.rv_home_recommend_poster)
        // Scrolling 40 px does not reach the bottom, so no page may load and the count stays at 15
        // after the wait.
        list.smoothScrollBy(0, 40)
        tv.pump(2000).until(500) { false }
        assertEquals(15, count(R.id.rv_home_recommend_poster))
        // Four DOWN presses reach the bottom, which loads a second page of 3 for 18 in all, and
        // focus stays in the list.
        repeat(4) { tv.key("DOWN") }
        tv.pump(3000).until { count(R.id.rv_home_recommend_poster) == 18 }
        assertEquals(18, count(R.id.rv_home_recommend_poster))
        assertTrue(list.hasFocus())
        // Resting at the last item again asks for nothing more, since no pages remain.
        list.smoothScrollToPosition(17)
        tv.pump(3000).until(500) { false }
        assertEquals(18, count(R.id.rv_home_recommend_poster))
    }

    /** Settling at the bottom again while the next page loads asks for it only once. */
    @Test
    fun recommendedNextPageIsAskedOnceWhileItLoads() {
        home()
        val list = view<RecyclerView>(R.id.rv_home_recommend_poster)
        list.scrollToPosition(14)
        tv.until { !list.canScrollVertically(1) }
        // Two short scrolls, each stopped at once, settle the list at its bottom twice while the
        // next page may still be loading; the count must end at exactly 18, so only one extra page
        // was added.
        repeat(2) {
            list.smoothScrollBy(0, 1)
            list.stopScroll()
        }
        tv.until { count(R.id.rv_home_recommend_poster) > 15 }.until(500) { false }
        assertEquals(18, count(R.id.rv_home_recommend_poster))
    }

    @Test
    fun libraryShowsBannerEntriesAndSectionsOfFivePostersWithMore() {
        home()
        tv.key("RIGHT").until { posters(R.id.rv_home_library_poster).isNotEmpty() }
        val nodes = posters(R.id.rv_home_library_poster)
        // Section titles come from the PosterTitleNode items, and the first section holds 5
        // PosterNode items before its PosterMoreNode.
        assertEquals(listOf("新品推荐", "节日促销", "门店活动"), nodes.filterIsInstance<PosterTitleNode>().map { it.title })
        assertEquals(5, nodes.takeWhile { it !is PosterMoreNode }.count { it is PosterNode })
        assertEquals(2, view<Banner<*, *>>(R.id.banner_header_home_library).adapter.realCount)
        tv.key("DOWN").key("ENTER")
        // Choosing the banner only shows a toast.
        assertEquals("Banner图仅支持展示", ShadowToast.getTextOfLatestToast())
        // Of the entries beside the banner, the second to the right shows a not-open toast and the
        // one left of it opens LinkageActivity.
        tv.key("RIGHT").key("RIGHT").key("ENTER")
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast())
        tv.key("LEFT").key("ENTER")
        reach<LinkageActivity>()
        tv.key("BACK")
        val more = nodes.indexOfFirst { it is PosterMoreNode }
        // The +1 shifts the data index to the adapter position that the click targets here.
        click(R.id.rv_home_library_poster, more + 1, R.id.iv_item_poster_more_focus)
        // The more item opens PosterMoreActivity for the first section's category id 1, which then
        // lists 6 posters under that section's title.
        val category = reach<PosterMoreActivity>().intent.getParcelableExtra<Category>("category")!!
        assertEquals(1, category.id)
        tv.until { count(R.id.rv_poster_more_poster) == 6 }
        assertEquals("新品推荐", view<TextView>(R.id.tv_poster_more_title).text)
    }

    @Test
    fun myTabShowsTheBindingQrCodeUntilBound() {
        home()
        tv.key("RIGHT").key("RIGHT")
        assertTrue(shown() is HomeOwnFragment)
        // The QR code loads asynchronously; meanwhile the unbind panel stays visible and the
        // server still has the box unbound.
        tv.until { view<ImageView>(R.id.iv_header_own_code).drawable != null }
        assertEquals(View.VISIBLE, view<View>(R.id.cl_header_own_unbind).visibility)
        assertNotNull(view<ImageView>(R.id.iv_header_own_code).drawable)
        assertTrue(server.isBound(Constant.UUID!!).not())
        // The texts after the seven tab titles are this tab's entries, ending with the hint shown
        // while unbound.
        assertEquals(listOf("收藏", "播放列表", "绑定盒子后查看播放列表"), tv.texts.drop(7))
    }

    @Test
    fun myTabShowsTheBoundBoxItsPlayListAndItsEntries() {
        home()
        tv.key("RIGHT").key("RIGHT")
        bind()
        // Waits for both the box info and the 6 play-list items, which arrive separately after
        // binding.
        tv.until { view<TextView>(R.id.tv_header_own_shop).text.contains("蜗牛") && posters(R.id.rv_home_own_poster).size == 6 }
        assertEquals("我的等级：400", view<TextView>(R.id.tv_header_own_vip).text)
        assertEquals("店铺名称：蜗牛便利店(文三路店)", view<TextView>(R.id.tv_header_own_shop).text)
        assertEquals("到期时间：2100-01-01", view<TextView>(R.id.tv_header_own_exp_time).text)
        val own = posters(R.id.rv_home_own_poster).filterIsInstance<PosterNode>()
        // The five PosterNode items keep the server's order of statuses, and every one of them is
        // marked is_own.
        assertEquals(listOf("播放中", "已过期", "播放中", "播放中", "未播放"), own.map { it.status_name })
        assertTrue(own.all { it.is_own })
        // DOWN then ENTER opens the collection screen; MENU from this tab opens the play list.
        tv.key("DOWN").key("ENTER")
        reach<PosterColActivity>()
        tv.key("BACK").key("MENU")
        reach<PlayActivity>()
    }

    /** Pushed messages: 2 logs the box out, 1 and 6 show it bound again. */
    @Test
    fun myTabFollowsPushedBindMessages() {
        home()
        tv.key("RIGHT").key("RIGHT")
        val id = bind()
        tv.push("""{"type":2}""")
        assertFalse(Constant.IS_BIND)
        assertEquals(View.VISIBLE, view<View>(R.id.cl_header_own_unbind).visibility)
        tv.push("""{"type":6}""")
        assertEquals(View.VISIBLE, view<View>(R.id.ll_header_own_bind).visibility)
        // Binding again must keep the UUID that bind() returned.
        assertTrue(Constant.IS_BIND && id == Constant.UUID)
        // A message that is not JSON leaves the bound panel showing.
        tv.push("not json")
        assertEquals(View.VISIBLE, view<View>(R.id.ll_header_own_bind).visibility)
    }

    @Test
    fun brandsOpenTheirMaterialsWhichOpenTheirDetail() {
        home()
        tv.key("RIGHT").key("RIGHT")
        bind()
        // UP then RIGHT moves from the My tab to the brand tab, which lists 2 brands.
        tv.key("UP").key("RIGHT")
        tv.until { count(R.id.rv_home_brand) == 2 }
        // Moving focus down into the list does not load further brands.
        tv.key("DOWN")
        assertEquals(2, count(R.id.rv_home_brand))
        tv.key("ENTER")
        val materials = reach<BrandMaterialActivity>()
        assertEquals("蜗牛茶饮", materials.findViewById<TextView>(R.id.tv_brand_material_title).text)
        tv.until { count(R.id.rv_brand_material) == 3 }
        tv.key("ENTER")
        val detail = reach<PosterDetailActivity>()
        assertEquals(101, detail.intent.getIntExtra("id", 0))
        // Posters opened from a brand's materials carry type 3, unlike the recommended posters'
        // type 2.
        assertEquals(3, detail.intent.getIntExtra("type", 0))
    }

    @Test
    fun storeTabShowsItsPage() {
        home()
        repeat(4) { tv.key("RIGHT") }
        assertTrue(shown() is HomeStoreFragment)
        // The store tab's page ends with its not-open text.
        assertEquals("暂未开放", tv.texts.last())
    }
}
