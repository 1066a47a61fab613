/*
 * Covers background work against the test server: the heartbeat sent while Home runs, the location
 * service that stores the place and fetches its splash ad, and the push receiver. For each message
 * type, the receiver changes bind state, rebinds, posts MessageEvents and sends "message"
 * broadcasts. The test itself subscribes to EventBus and registers a receiver so that both outputs
 * are recorded in order and can be compared.
 */
package com.snail.snailbox

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.amap.api.location.AMapLocation
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.event.MessageEvent
import com.snail.snailbox.service.LocationService
import com.snail.snailbox.util.Constant
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ServicesTest : TvTest() {
    /**
     * Payloads seen by onMessage; this list fills only while this object is registered with
     * EventBus.
     */
    private val events = mutableListOf<String?>()
    /**
     * The "data" extras of "message" broadcasts, which must end up equal to events.
     */
    private val broadcasts = mutableListOf<String?>()

    @Subscribe
    fun onMessage(event: MessageEvent) {
        events.add(event.data)
    }

    /** Every two minutes while Home runs. */
    @Test
    fun heartbeatIsPostedEveryTwoMinutes() {
        home()
        val id = Constant.UUID!!
        // At 118 s after Home there is no heartbeat yet. Three more seconds cross 120 s and give
        // the first, and another 120 s gives the second.
        tv.pump(118_000)
        assertEquals(0, server.heartbeats(id))
        tv.pump(3_000).until { server.heartbeats(id) == 1 }
        tv.pump(120_000).until { server.heartbeats(id) == 2 }
        assertEquals(2, server.heartbeats(id))
        // After BACK leaves Home, 121 s pass with no new heartbeat, so the count stays 2.
        tv.key("BACK").pump(121_000).until(500) { false }
        assertEquals(2, server.heartbeats(id))
    }

    /** A located box saves its city and province, then the first splash ad for that place. */
    @Test
    fun locationSavesThePlaceAndItsSplashAd() {
        home()
        val service = tv.runningServices[LocationService::class.java.name] as LocationService
        // A nonzero errorCode is ignored, so no ad is stored.
        service.onLocationChanged(AMapLocation("lbs").apply { errorCode = 12 })
        assertEquals("", SnailAppliction.instance.getAd())
        // A successful fix stores the city in preferences and the province in Constant, then
        // fetches the ad that becomes the server's files/ad_1.jpg.
        service.onLocationChanged(AMapLocation("lbs").apply { errorCode = 0; city = "杭州市"; province = "浙江省" })
        tv.until { SnailAppliction.instance.getAd().isNotEmpty() }
        assertEquals("杭州市", SnailAppliction.sp.getString("city", ""))
        assertEquals("浙江省", Constant.PROVINCE)
        assertEquals(server.baseUrl() + "files/ad_1.jpg", SnailAppliction.instance.getAd())
    }

    /** Type 6 rebinds, type 1 checks the bind message, others go to the screens; unreadable ones are dropped. */
    @Test
    fun pushReceiverHandlesEachMessageType() {
        // Logs in through CommonModel without starting any screen, so each push's effect is read
        // from state, events and broadcasts.
        val login = CommonModel.instance.getLoginQrCode("push-box").blockingFirst().data!!
        SnailAppliction.instance.loginSuccess(login)
        EventBus.getDefault().register(this)
        tv.app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcasts.add(intent.getStringExtra("data"))
            }
        }, IntentFilter("message"))
        // Type 3 is posted and "oops" is dropped. Type 1, sent before the server binds the box,
        // posts nothing and leaves IS_BIND false.
        tv.push("""{"type":3}""").push("oops").push("""{"type":1}""")
        assertEquals(listOf("""{"type":3}"""), events)
        assertFalse(Constant.IS_BIND)
        server.bind(login.id)
        tv.push("""{"type":1}""")
        assertTrue(Constant.IS_BIND)
        // With preferences and the token cleared, type 6 has to restore both: the uuid becomes the
        // login id and the token the login's qr.
        SnailAppliction.sp.edit().clear().commit()
        Constant.TOKEN = null
        tv.push("""{"type":6}""")
        assertEquals(login.id, SnailAppliction.sp.getInt("uuid", 0))
        assertEquals(login.qr, Constant.TOKEN)
        EventBus.getDefault().unregister(this)
        assertEquals(listOf("""{"type":3}""", """{"type":1}""", """{"type":6}"""), events)
        // Each payload posted to EventBus was also broadcast, in the same order.
        assertEquals(events, broadcasts)
    }
}
