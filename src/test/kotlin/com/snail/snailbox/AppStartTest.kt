/*
 * Tests app startup. One test checks that onCreate restores the saved box id, token and location
 * into Constant. The others check how the splash screen reaches the home screen. The splash tests
 * run the launcher activity under the TvTest driver, with the shop server either answering or
 * taken offline, and then check the bind flag left in Constant.
 */
package com.snail.snailbox

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.bean.LoginBean
import com.snail.snailbox.ui.activity.HomeActivity
import com.snail.snailbox.ui.activity.SplashActivity
import com.snail.snailbox.util.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : TvTest() {
    private val app = SnailAppliction.instance

    @Test
    fun applicationRestoresTheSavedBoxAndPlace() {
        app.loginSuccess(LoginBean(9, "token-9"))
        app.saveLocation("杭州市", "浙江省")
        // Clearing the in-memory values first means the assertions can only pass if onCreate
        // reloads what loginSuccess and saveLocation stored.
        Constant.UUID = null
        Constant.TOKEN = null
        Constant.CITY = ""
        app.onCreate()
        assertEquals(9, Constant.UUID)
        assertEquals("token-9", Constant.TOKEN)
        assertEquals("杭州市", Constant.CITY)
        assertEquals("浙江省", Constant.PROVINCE)
    }

    /** The launcher entry of the manifest: the saved splash ad, then the server's bind answer after 5 s. */
    @Test
    fun splashShowsTheSavedAdThenAsksTheServerAndOpensHome() {
        val login = CommonModel.instance.getLoginQrCode("splash-box").blockingFirst().data!!
        app.loginSuccess(login)
        app.saveAd(server.baseUrl() + "files/ad_1.jpg")
        server.bind(login.id)
        tv.start().until { view<ImageView>(R.id.iv_splash_ad).drawable is BitmapDrawable }
        assertTrue(tv.activity is SplashActivity)
        assertTrue(view<ImageView>(R.id.iv_splash_ad).drawable is BitmapDrawable)
        // At 4.9 s the splash is still showing; 0.2 s more passes the 5 s mark, and home opens.
        tv.pump(4900)
        assertTrue(tv.activity is SplashActivity)
        tv.pump(200)
        reach<HomeActivity>()
        assertTrue(Constant.IS_BIND)
    }

    @Test
    fun withoutServerSplashFallsBackToTheSavedBox() {
        app.loginSuccess(LoginBean(5, "token-5"))
        // With the server offline, the box saved by loginSuccess is enough for IS_BIND to end up
        // true.
        Shop.offline {
            tv.start().pump(5000)
            reach<HomeActivity>()
        }
        assertTrue(Constant.IS_BIND)
    }

    @Test
    fun withoutServerOrSavedBoxSplashOpensHomeUnbound() {
        // Set to true beforehand, so the final assertion shows that the splash cleared it when
        // this test saved no login.
        Constant.IS_BIND = true
        Shop.offline {
            tv.start().pump(5000)
            reach<HomeActivity>()
        }
        assertFalse(Constant.IS_BIND)
    }
}
