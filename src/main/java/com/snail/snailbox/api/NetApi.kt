/*
 * Builds the single Retrofit ApiService on an OkHttp client whose interceptors log traffic, stamp
 * and sign every request, and learn the server's clock from responses. ServerTimeInterceptor
 * stores the server-minus-local offset in seconds. AddHeadersInterceptor adds that offset to the
 * local clock when it writes Request-Time, so the offset always comes from the latest response
 * that carried Server-Time. The Signature header is the MD5 hex of a pipe-joined string that ends
 * with that same request time.
 */
package com.snail.snailbox.api

import com.google.gson.GsonBuilder
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DefaultUtil
import java.io.IOException
import java.security.MessageDigest
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

/**
 * 网络请求
 */
class NetApi private
constructor() {
    /**
     * 服务器的时间与本地时间的差值(second)
     */
    private var mTimeDifference: Long = 0

    /**
     * 接口服务
     */
    val service: ApiService

    /**
     *
     * md5计算
     */
    fun md5(string: String): String {
        // Digests the string's bytes in Kotlin's default UTF-8 charset, giving 16 bytes that toHex
        // turns into 32 lowercase hex characters.
        val instance = MessageDigest.getInstance("MD5")
        val digest = instance.digest(string.toByteArray())
        println("result" + digest.size)
        return toHex(digest)
    }

    private fun toHex(byteArray: ByteArray): String {
        val result = StringBuilder()
        for (b in byteArray) {
            // Masking with 0xff turns a negative byte into the range 0..255, so -1 becomes ff. A
            // one-digit result such as a, from 0x0a, gets a leading zero, so every byte takes
            // exactly two characters.
            val tmp = Integer.toHexString(b.toInt() and 0xff)
            if (tmp.length == 1) {
                result.append("0").append(tmp)
            } else {
                result.append(tmp)
            }

        }
        return result.toString()
    }

    inner class AddHeadersInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val builder = request.newBuilder()
            val uuid = Constant.UUID
            // The uuid header is skipped when the value is null or zero, while the token and
            // version headers are skipped only when null.
            if (uuid != null && uuid != 0) {
                builder.addHeader("tvUuid", uuid.toString())
            }
            val token = Constant.TOKEN
            if (token != null) {
                builder.addHeader("tvToken", token)
            }
            val version = Constant.CLIENT_VERSION
            if (version != null) {
                builder.addHeader("Client-Version", version)
            }

            builder.addHeader("shop", "0")
            builder.addHeader("store", "0")

            // Local epoch seconds shifted by the learned offset: if a response said Server-Time
            // 1000 while the local clock read 990, the offset is 10, and a request made at local
            // 995 sends 1005. Before any such response the offset is 0.
            val requestTime = (System.currentTimeMillis() / 1000 + mTimeDifference).toString()
            builder.addHeader("Request-Time", requestTime)

            // The same requestTime string goes into both the Request-Time header and the signed
            // string, so the two always match.
            val signatureStr = String.format("%s|%s|%s|%s|%s", "0", "0", DefaultUtil.getHttpHeaderUrl(request.url().url().toString()), "", requestTime)
            builder.addHeader("Signature", md5(signatureStr))

            val signedRequest = builder.build()
            val headersBuilder = StringBuilder()
            // Logs the headers of the rebuilt request with tvToken masked, then the unhashed
            // signature string. The logging interceptor runs earlier in the chain and so never
            // sees these added headers.
            for (key in signedRequest.headers().names()) {
                // 日志中不输出token
                headersBuilder.append(key)
                        .append(":")
                        .append(if (key == "tvToken") "***" else signedRequest.header(key))
                        .append("\n")
            }
            headersBuilder.append("SignatureStr").append(":").append(signatureStr).append("\n")

            Timber.tag("Interceptor")
                    .v("<>\n------headers------\n" + headersBuilder + "------headers------")
            return chain.proceed(builder.build())
        }
    }

    inner class ServerTimeInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            // Proceeding first lets this read the response. Because AddHeadersInterceptor comes
            // later in the chain, the request that goes out already carries the signed headers.
            val originalResponse = chain.proceed(chain.request())

            val timeStamp = originalResponse.headers().get("Server-Time")
            if (timeStamp != null) {
                // A Server-Time value that is not numeric makes toLong throw, which fails the
                // call.
                mTimeDifference = timeStamp.toLong() - System.currentTimeMillis() / 1000
            }
            return originalResponse
        }
    }

    companion object {

        /**
         * 单例
         */
        val instance: NetApi by lazy { NetApi() }
    }

    /**
     * 私有构造
     */
    init {

        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message -> Timber.tag("Interceptor").v(message) })
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)
        // Application interceptors run in the order they are added: logging, then server time,
        // then headers.
        val client = OkHttpClient.Builder().addInterceptor(logging)
                .addInterceptor(ServerTimeInterceptor()).addInterceptor(AddHeadersInterceptor()).retryOnConnectionFailure(true).build()
        val gsonBuilder = GsonBuilder().serializeNulls()
        val retrofit = Retrofit.Builder().client(client).baseUrl(Api.BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build()
        service = retrofit.create(ApiService::class.java)
    }
}
