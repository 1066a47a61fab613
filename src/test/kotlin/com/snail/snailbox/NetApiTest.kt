/*
 * Tests NetApi against the test shop server. Signed requests through CommonModel must return the
 * server's data and bind state. The headers set by NetApi's interceptors are checked on a separate
 * OkHttp client. That client adds ServerTimeInterceptor and AddHeadersInterceptor as application
 * interceptors, plus a network interceptor that records each outgoing request and stamps a
 * Server-Time header on the response. This lets the test both read the headers sent and set the
 * server clock.
 */
package com.snail.snailbox

import com.snail.snailbox.api.NetApi
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.util.Constant
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigInteger
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class NetApiTest {
    private val server = Shop.server
    private val model = CommonModel.instance

    @Test
    fun signedRequestsGetTheServersData() {
        val page = model.getCategoryPoster(2, 1).blockingFirst()
        assertTrue(page.isSuccess)
        assertEquals(8, page.data!!.pager.count)
        val login = model.getLoginQrCode("box-net").blockingFirst().data!!
        SnailAppliction.instance.loginSuccess(login)
        // The server answers 0 for this box before bind() and 1 after it.
        assertEquals(0, model.getIsBind().blockingFirst().data)
        server.bind(login.id)
        assertEquals(1, model.getIsBind().blockingFirst().data)
        assertEquals("蜗牛便利店(文三路店)", model.getBoxInfo().blockingFirst().data!!.shop_name)
    }

    /** The headers NetApi's interceptors add, seen on the wire, and the server time they adopt. */
    @Test
    fun headersCarryTheDeviceAndTheSignatureAndFollowTheServerClock() {
        val sent = mutableListOf<Request>()
        // Seconds by which the network interceptor's Server-Time runs ahead of the local clock;
        // the first response reports one hour ahead.
        var serverAhead = 3600L
        val netApi = NetApi.instance
        val client = OkHttpClient.Builder()
            .addInterceptor(netApi.ServerTimeInterceptor()).addInterceptor(netApi.AddHeadersInterceptor())
            .addNetworkInterceptor { chain ->
                sent.add(chain.request())
                val response = chain.proceed(chain.request())
                response.newBuilder().header("Server-Time", (System.currentTimeMillis() / 1000 + serverAhead).toString()).build()
            }.build()
        val call = { path: String -> client.newCall(Request.Builder().url(server.baseUrl() + path).build()).execute().use(Response::code) }

        // With UUID 0 no tvUuid header is sent, while the shop header is still "0".
        Constant.UUID = 0
        call("v2/box/category_poster_list?category_id=2&page=1&limit=15")
        val first = sent.last()
        assertNull(first.header("tvUuid"))
        assertEquals("0", first.header("shop"))
        assertEquals("box;andorid;2.2.4", first.header("Client-Version"))
        val time = first.header("Request-Time")!!
        // The signature is the lowercase hex MD5 of five fields joined by "|": "0", "0", the path
        // with its query, an empty field, and the Request-Time sent.
        assertEquals(md5("0|0|/v2/box/category_poster_list?category_id=2&page=1&limit=15||$time"), first.header("Signature"))

        Constant.UUID = 7
        // The second request's Request-Time must already carry the 3600 s offset learned from the
        // first response, within 5 s; serverAhead drops to 0 so this response reports the local
        // clock.
        serverAhead = 0
        call("v2/box/is_bind")
        assertEquals("7", sent.last().header("tvUuid"))
        val adopted = sent.last().header("Request-Time")!!.toLong() - System.currentTimeMillis() / 1000
        assertTrue("request time follows the server's clock: $adopted", adopted in 3595..3605)
        call("v2/box/is_bind")
    }

    /**
     * %032x keeps leading zeros, so the hex string is always 32 characters long.
     */
    private fun md5(text: String) = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())))
}
