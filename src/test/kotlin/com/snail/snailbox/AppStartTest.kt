package com.snail.snailbox

import android.widget.ImageView
import com.snail.snailbox.ui.activity.SplashActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsApplicationAndSplash() {
        assertTrue(RuntimeEnvironment.getApplication() is SnailAppliction)
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNotNull(activity.findViewById<ImageView>(R.id.iv_splash_ad))
    }
}
