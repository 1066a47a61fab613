/*
 * Tests the settings pages and two screens reached from Home, linkage and the QR login, by remote
 * keys and pushes against the test server. settings() opens the settings screen and shown() tells
 * which page fragment is visible. Bind state comes from bind(), from setting Constant.IS_BIND
 * directly, or from server.bind before the login screen polls.
 */
package com.snail.snailbox

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.snail.snailbox.ui.activity.HomeActivity
import com.snail.snailbox.ui.activity.LinkageActivity
import com.snail.snailbox.ui.activity.LoginActivity
import com.snail.snailbox.ui.activity.SettingActivity
import com.snail.snailbox.ui.custom.UnbindDialog
import com.snail.snailbox.ui.fragment.BoxAboutFragment
import com.snail.snailbox.ui.fragment.BoxManagerFragment
import com.snail.snailbox.ui.fragment.BoxNoticeFragment
import com.snail.snailbox.ui.fragment.BoxQandAFragment
import com.snail.snailbox.ui.fragment.BoxVersionFragment
import com.snail.snailbox.util.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsTest : TvTest() {

    /**
     * From Home's starting focus, six RIGHT presses and ENTER open settings, and the 500 ms wait
     * lets the first page load.
     */
    private fun settings(): SettingActivity {
        repeat(6) { tv.key("RIGHT") }
        tv.key("ENTER")
        return reach<SettingActivity>().also { tv.until(500) { false } }
    }

    /**
     * The current page is the one visible fragment other than the unbind dialog; single throws if
     * there are none or several.
     */
    private fun shown() = (tv.activity as SettingActivity).supportFragmentManager.fragments.single { it.isVisible && it !is UnbindDialog }

    @Test
    fun settingsMenuSwitchesItsPages() {
        home()
        settings()
        assertTrue(shown() is BoxManagerFragment)
        tv.until { view<TextView>(R.id.tv_box_manager_btn).text == "立即绑定" }
        assertEquals("立即绑定", view<TextView>(R.id.tv_box_manager_btn).text)
        // Each DOWN moves the menu down one entry and shows that entry's page: about, Q&A,
        // version, notice.
        tv.key("DOWN")
        assertTrue(shown() is BoxAboutFragment)
        tv.until { count(R.id.rv_box_about_list) == 2 }
        assertTrue(tv.texts.contains("海报轮播：自动播放门店海报"))
        tv.key("DOWN")
        assertTrue(shown() is BoxQandAFragment)
        tv.until { count(R.id.rv_box_q_and_a_list) == 3 }
        tv.key("DOWN")
        assertTrue(shown() is BoxVersionFragment)
        tv.until { "2023.11.14 V2.1.0版本" in tv.texts }
        tv.key("DOWN")
        assertTrue(shown() is BoxNoticeFragment)
        tv.until { count(R.id.rv_box_notice) == 2 }
        assertEquals("播放门店滚动通知", view<TextView>(R.id.tv_box_notice_announcement_detail).text)
        assertTrue(tv.texts.containsAll(listOf("热销商品", "已开启")))
    }

    /** Bound: shop and unbind button, which unbinds at the server; the pushed 2 shows the not-bound page and its bind dialog. */
    @Test
    fun boxManagerUnbindsAndFollowsMessages() {
        home()
        val id = bind()
        settings()
        // A bound box shows the shop name in the tip and 解除绑定 on the button.
        tv.until { view<TextView>(R.id.tv_box_manager_btn).text == "解除绑定" }
        assertTrue(view<TextView>(R.id.tv_box_manager_tip).text.startsWith("蜗牛便利店(文三路店)"))
        // RIGHT moves focus to the button, and ENTER unbinds at the server.
        tv.key("RIGHT").key("ENTER")
        assertFalse(server.isBound(id))
        // Type 2 turns the page to not bound. ENTER on 立即绑定 then opens an UnbindDialog tagged
        // "unbind".
        tv.push("""{"type":2}""")
        assertEquals("立即绑定", view<TextView>(R.id.tv_box_manager_btn).text)
        assertFalse(Constant.IS_BIND)
        tv.key("ENTER")
        assertTrue("立即绑定" in tv.texts)
        assertNotNull((tv.activity as SettingActivity).supportFragmentManager.findFragmentByTag("unbind") as? UnbindDialog)
    }

    /** A box whose bind check fails is shown as not bound. */
    @Test
    fun boxManagerShowsAFailedBindCheckAsNotBound() {
        home()
        // IS_BIND is set true although the server never bound this box. The page's bind check
        // fails and sets it back to false.
        Constant.IS_BIND = true
        settings()
        tv.until { !Constant.IS_BIND }
        assertEquals("你尚未绑定\n请前往“蜗牛小店”APP绑定", view<TextView>(R.id.tv_box_manager_tip).text)
        assertFalse(Constant.IS_BIND)
    }

    @Test
    fun linkageScrollsItsContentToTheChosenGroup() {
        home()
        tv.key("RIGHT").key("DOWN").key("RIGHT").key("ENTER")
        reach<LinkageActivity>()
        // The list holds the two menu groups, followed by the content titles of both groups.
        assertEquals(listOf("手机投屏", "多屏联动", "手机投屏", "海报投屏", "视频投屏", "多屏联动", "同步播放", "分屏播放"), tv.texts)
        val content = view<RecyclerView>(R.id.rv_linkage)
        // Shrinking the content to 100 px makes it scroll when a group is chosen. Choosing the
        // second group puts item 3 first.
        content.layoutParams.height = 100
        content.requestLayout()
        tv.key("DOWN").key("ENTER")
        tv.pump(100)
        assertEquals(3, (content.layoutManager as GridLayoutManager).findFirstVisibleItemPosition())
    }

    /** The old QR login: version, new-version hint, QR code, then Home once the box is bound. */
    @Test
    fun loginShowsTheQrCodeAndGoesHomeOnceBound() {
        home()
        tv.activity!!.startActivity(Intent(tv.activity, LoginActivity::class.java))
        reach<LoginActivity>()
        tv.until { view<View>(R.id.tv_login_new_version).visibility == View.VISIBLE && view<ImageView>(R.id.iv_login_qr_code).drawable != null }
        // The version label reads 哆啦猫盒 V2.2.4.
        assertEquals("哆啦猫盒 V2.2.4", view<TextView>(R.id.tv_login_version).text)
        assertNotNull(view<ImageView>(R.id.iv_login_qr_code).drawable as Drawable?)
        // Before binding, 5 s pass and the screen stays on login. After server.bind, the next 6 s
        // bring Home.
        tv.pump(5_000)
        assertTrue(tv.activity is LoginActivity)
        server.bind(Constant.UUID!!)
        tv.pump(6_000)
        reach<HomeActivity>()
    }
}
