/*
 * Declares the server's endpoints as a Retrofit interface, one method per path in Api. GET methods
 * turn each entry of the caller's map into a query parameter. POST methods send a RequestBody
 * exactly as the caller built it, and nothing here adds headers or shared parameters. Every method
 * returns an RxJava Observable of BaseEntity wrapping the payload type for that endpoint, and the
 * request goes out only when something subscribes. Writes such as posterAction, postAnalysis,
 * unbindBox and heart declare BaseEntity<Any>, because no payload is read from their replies.
 * Adding an endpoint takes a const path in Api and a method here that carries the matching
 * annotation and payload type.
 */
package com.snail.snailbox.api

import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.bean.AdBean
import com.snail.snailbox.bean.Banner
import com.snail.snailbox.bean.BoxBean
import com.snail.snailbox.bean.BoxIntroductionBean
import com.snail.snailbox.bean.BoxNoticeSettingBean
import com.snail.snailbox.bean.BoxQuestionBean
import com.snail.snailbox.bean.BoxVersionRecordBean
import com.snail.snailbox.bean.BrandListBean
import com.snail.snailbox.bean.BrandMaterialBean
import com.snail.snailbox.bean.BrandMaterialListBean
import com.snail.snailbox.bean.Category
import com.snail.snailbox.bean.HotProductBean
import com.snail.snailbox.bean.LogPosterBean
import com.snail.snailbox.bean.LoginBean
import com.snail.snailbox.bean.MessageBean
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.bean.PosterAllBean
import com.snail.snailbox.bean.PosterListBean
import com.snail.snailbox.bean.RollBroadcastBean
import com.snail.snailbox.bean.ShopBean
import com.snail.snailbox.bean.VersionBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from adding wildcard types to the Java signatures that Retrofit reads by
 * reflection, such as Map<String, Any> and the nested List payloads. Retrofit refuses method types
 * that contain wildcards, so removing this annotation can make it throw when the service is
 * created or first called.
 */
@JvmSuppressWildcards
interface ApiService {
    /*
    是否绑定门店
     */
    @GET(Api.IS_BIND)
    fun getIsBind(@QueryMap body: Map<String, Any>): Observable<BaseEntity<Int>>

    /*
    获取登录二维码
     */
    @GET(Api.GET_LOGIN_QRCODE)
    fun getLoginQrCode(@QueryMap body: Map<String, Any>): Observable<BaseEntity<LoginBean>>

    /*
    获取门店信息
     */
    @GET(Api.SHOP_INFO)
    fun getShopInfo(@QueryMap body: Map<String, Any>): Observable<BaseEntity<ShopBean>>

    /*
    获取海报分类
     */
    @GET(Api.POSTER_CATEGORY)
    fun getPosterCategory(@QueryMap body: Map<String, Any>): Observable<BaseEntity<List<Category>>>

    /*
    获取广告列表
     */
    @GET(Api.GET_AD)
    fun getAdList(@QueryMap body: Map<String, Any>): Observable<BaseEntity<List<AdBean>>>

    /*
    获取最受欢迎的商品
     */
    @GET(Api.HOT_PRODUCT)
    fun getHotProduct(@QueryMap body: Map<String, Any>): Observable<BaseEntity<List<HotProductBean>>>

    /*
    获取品牌素材
     */
    @GET(Api.BRAND_POSTER_LIST)
    fun getBrandPosterList(@QueryMap body: Map<String, Any>): Observable<BaseEntity<BrandMaterialListBean>>

    /*
    品牌图片详情获取
     */
    @GET(Api.BRAND_POSTER_DETAIL)
    fun getBrandPosterDetail(@QueryMap body: Map<String, Any>): Observable<BaseEntity<BrandMaterialBean>>

    /*
    品牌列表
     */
    @GET(Api.BRAND_LIST)
    fun getBrandList(@QueryMap body: Map<String, Any>): Observable<BaseEntity<BrandListBean>>

    /*
    轮播图
     */
    @GET(Api.BANNER)
    fun getBanner(@QueryMap body: Map<String, Any>): Observable<BaseEntity<List<Banner>>>

    /*
    最新版本信息
    */
    @GET(Api.GET_NEW_VERSION)
    fun getNewVersion(@QueryMap body: Map<String, Any>): Observable<BaseEntity<VersionBean>>

    /*
    获取广播提示状态
     */
    @GET(Api.BROADCAST_SETTING)
    fun getBroadcastSetting(@QueryMap body: Map<String, Any>): Observable<BaseEntity<List<BoxNoticeSettingBean>>>

    /*
    获取滚动广播
     */
    @GET(Api.SCROLL_NOTICE)
    fun getScrollBroadcast(@QueryMap body: Map<String, Any>): Observable<BaseEntity<List<RollBroadcastBean>>>

    /*
    最近action
     */
    @GET(Api.POSTER_LIST)
    fun getPosterList(@QueryMap body: Map<String, Any>): Observable<BaseEntity<List<LogPosterBean>>>

    /*
    海报收藏列表
     */
    @GET(Api.POSTER_COL_LIST)
    fun getPosterColList(@QueryMap body: Map<String, Any>): Observable<BaseEntity<PosterListBean>>

    /*
    分类海报列表
     */
    @GET(Api.CATEGORY_POSTER)
    fun getCategoryPoster(@QueryMap body: Map<String, Any>): Observable<BaseEntity<PosterListBean>>

    /*
    获取推荐海报
     */
    @GET(Api.RECOMMEND_POSTER_LIST)
    fun getRecommendPosterList(@QueryMap body: Map<String, Any>): Observable<BaseEntity<PosterListBean>>

    /*
    获取海报详情页面
     */
    @GET(Api.POSTER_DETAIL)
    fun getPosterDetail(@QueryMap body: Map<String, Any>): Observable<BaseEntity<Poster>>

    /*
    门店海报汇总列表
     */
    @GET(Api.ALL_POSTER_LIST)
    fun getAllPosterList(@QueryMap body: Map<String, Any>): Observable<BaseEntity<PosterAllBean>>

    /*
    海报收藏点赞
     */
    @POST(Api.POSTER_ACTION)
    fun posterAction(@Body route: RequestBody): Observable<BaseEntity<Any>>

    /*
    上传日志
     */
    @POST(Api.POST_ANALYSIS)
    fun postAnalysis(@Body route: RequestBody): Observable<BaseEntity<Any>>

    /*
   设备信息
    */
    @GET(Api.BOX_INFO)
    fun getBoxInfo(@QueryMap body: Map<String, Any>): Observable<BaseEntity<BoxBean>>

    /*
    解绑
     */
    @POST(Api.UNBIND_BOX)
    fun unbindBox(@Body route: RequestBody): Observable<BaseEntity<Any>>

    /*
    重新绑定
     */
    @GET(Api.REBIND)
    fun rebind(@QueryMap body: Map<String, Any>): Observable<BaseEntity<LoginBean>>

    /*
    获取消息
     */
    @GET(Api.GET_MESSAGE)
    fun getMessage(@QueryMap body: Map<String, Any>): Observable<BaseEntity<MessageBean>>

    /*
    心跳
    */
    @POST(Api.HEART)
    fun heart(@Body route: RequestBody): Observable<BaseEntity<Any>>

    /*
    盒子使用介绍
     */
    @GET(Api.BOX_INTRODUCTION)
    fun getBoxIntroduction(@QueryMap body: Map<String, Any>): Observable<BaseEntity<List<BoxIntroductionBean>>>

    /*
    常见问题
     */
    @GET(Api.BOX_QUESTION)
    fun getBoxQuestion(@QueryMap body: Map<String, Any>): Observable<BaseEntity<BoxQuestionBean>>

    /*
    更新记录
     */
    @GET(Api.BOX_VERSION_RECORD)
    fun getBoxVersionRecord(@QueryMap body: Map<String, Any>): Observable<BaseEntity<List<BoxVersionRecordBean>>>
}
