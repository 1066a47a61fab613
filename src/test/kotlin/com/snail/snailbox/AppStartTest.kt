package com.snail.snailbox

import com.snail.snailbox.ui.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.Tv

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val server = Shop.server
    private val tv = Tv()

    @After
    fun off() = tv.close()

    @Test
    fun launcherStartsApplicationAndSplash() {
        assertTrue(RuntimeEnvironment.getApplication() is SnailAppliction)
        tv.start()
        assertEquals(SplashActivity::class.java, tv.activity!!.javaClass)
        assertNotNull(tv.activity!!.findViewById(R.id.iv_splash_ad))
    }
}
