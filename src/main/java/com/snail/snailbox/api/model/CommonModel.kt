/*
 * Builds the request parameters for each remote call of the service held by NetApi.instance and
 * returns that service's RxJava Observable unchanged. Read-style calls pass a HashMap<String, Any>
 * of named values. Write-style calls (heart, posterAction, unbindBox) serialize a Gson JsonObject
 * into an OkHttp RequestBody typed with Api.JSON. Subscribing, threading and error handling are
 * left to the caller. The only state is the lazily created singleton, and no method depends on
 * another having been called first.
 */
package com.snail.snailbox.api.model

import com.google.gson.JsonObject
import com.snail.snailbox.api.Api
import com.snail.snailbox.api.NetApi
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

/**
 * The private constructor means callers can only reach the shared object through instance.
 */
class CommonModel private constructor() {

    companion object {
        /**
         * SYNCHRONIZED lazy creates the object on first access and guards that with a lock, so
         * concurrent first callers all get the same instance.
         */
        val instance: CommonModel by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CommonModel()
        }
    }

    /**
     * 获取登录二维码
     */
    fun getLoginQrCode(uuid: String): Observable<BaseEntity<LoginBean>> {
        val map = hashMapOf<String, Any>()
        // The uuid is passed through as given, with no check for empty or malformed values.
        map["uuid"] = uuid
        return NetApi.instance.service.getLoginQrCode(map)
    }

    /**
     * 获取消息
     */
    fun getMessage(type: Int): Observable<BaseEntity<MessageBean>> {
        val map = hashMapOf<String, Any>()
        map["type"] = type
        return NetApi.instance.service.getMessage(map)
    }

    /**
     * 获取新版本
     */
    fun getNewVersion(): Observable<BaseEntity<VersionBean>> {
        val map = hashMapOf<String, Any>()
        // The platform value is fixed, so callers cannot ask about another os.
        map["os"] = "tv_box"
        return NetApi.instance.service.getNewVersion(map)
    }

    /**
     *查看设备是否绑定
     */
    fun getIsBind(): Observable<BaseEntity<Int>> {
        // An empty map is still passed because the service method takes a parameter map even when
        // there is nothing to send.
        return NetApi.instance.service.getIsBind(hashMapOf())
    }

    /**
     * 获取海报播放日志列表
     */
    fun getPosterList(
        status: Int = 6,
        is_play: Int = 0
    ): Observable<BaseEntity<List<LogPosterBean>>> {
        // Both values are always put in the map. A call with no arguments sends status=6 and
        // is_play=0.
        val map = hashMapOf<String, Any>()
        map["status"] = status
        map["is_play"] = is_play
        return NetApi.instance.service.getPosterList(map)
    }

    /**
     * 心跳检测
     */
    fun heart(): Observable<BaseEntity<Any>> {
        // An empty JsonObject serializes to "{}", so the request carries an empty JSON object
        // rather than no body.
        val body = JsonObject()
        val requestBody: RequestBody =
            RequestBody.create(Api.JSON, body.toString())
        return NetApi.instance.service.heart(requestBody)
    }

    /**
     * 获取门店信息
     */
    fun getShopInfo(): Observable<BaseEntity<ShopBean>> {
        return NetApi.instance.service.getShopInfo(hashMapOf())
    }

    /**
     * 获取视频海报列表
     */
    fun getAllPosterList(page: Int): Observable<BaseEntity<PosterAllBean>> {
        val map = hashMapOf<String, Any>()
        map["page"] = page
        // The page size is fixed at 15 and page is forwarded as given. Callers step through
        // results by incrementing page.
        map["limit"] = 15
        return NetApi.instance.service.getAllPosterList(map)
    }

    /**
     * 获取视频推荐海报列表
     */
    fun getRecommendPosterList(page: Int): Observable<BaseEntity<PosterListBean>> {
        val map = hashMapOf<String, Any>()
        map["page"] = page
        // Uses the same fixed page size of 15 as the other poster lists.
        map["limit"] = 15
        return NetApi.instance.service.getRecommendPosterList(map)
    }

    /**
     * 获取视频收藏海报列表
     */
    fun getPosterColList(page: Int): Observable<BaseEntity<PosterListBean>> {
        val map = hashMapOf<String, Any>()
        map["page"] = page
        map["limit"] = 15
        return NetApi.instance.service.getPosterColList(map)
    }

    /**
     * 获取视频海报详情
     */
    fun getPosterDetail(id: Int, type: Int): Observable<BaseEntity<Poster>> {
        val map = hashMapOf<String, Any>()
        // Both id and type are required here, unlike posterAction where they are optional.
        map["id"] = id
        map["type"] = type
        return NetApi.instance.service.getPosterDetail(map)
    }

    /**
     * 视频海报操作
     */
    fun posterAction(
        type: Int? = null,
        poster_id: Int? = null,
        status: Int,
        log_id: Int? = null
    ): Observable<BaseEntity<Any>> {
        // Only status is mandatory. Each nullable argument is added to the JSON only when it is
        // non-null, so omitted fields are absent rather than sent as null. For example,
        // posterAction(status = 1, log_id = 3) produces {"status":1,"log_id":3}.
        val body = JsonObject()
        type?.let {
            body.addProperty("type", it)
        }
        poster_id?.let {
            body.addProperty("poster_id", it)
        }
        body.addProperty("status", status)
        log_id?.let {
            body.addProperty("log_id", it)
        }
        // The JSON text is built before the request body, so any property added after this line
        // would not be sent.
        val requestBody: RequestBody =
            RequestBody.create(Api.JSON, body.toString())
        return NetApi.instance.service.posterAction(requestBody)
    }

    /**
     * 获取海报分类列表
     */
    fun getPosterCategory(): Observable<BaseEntity<List<Category>>> {
        return NetApi.instance.service.getPosterCategory(hashMapOf())
    }

    /**
     * 获取分类海报列表
     */
    fun getCategoryPoster(category_id: Int, page: Int): Observable<BaseEntity<PosterListBean>> {
        val map = hashMapOf<String, Any>()
        // The category and page are combined with the fixed limit of 15.
        map["category_id"] = category_id
        map["page"] = page
        map["limit"] = 15
        return NetApi.instance.service.getCategoryPoster(map)
    }

    /**
     * 获取盒子信息
     */
    fun getBoxInfo(): Observable<BaseEntity<BoxBean>> {
        return NetApi.instance.service.getBoxInfo(hashMapOf())
    }

    /**
     * 获取盒子介绍
     */
    fun getBoxIntroduction(): Observable<BaseEntity<List<BoxIntroductionBean>>> {
        return NetApi.instance.service.getBoxIntroduction(hashMapOf())
    }

    /**
     * 获取盒子常见问题
     */
    fun getBoxQuestion(): Observable<BaseEntity<BoxQuestionBean>> {
        return NetApi.instance.service.getBoxQuestion(hashMapOf())
    }

    /**
     * 获取更新公告
     */
    fun getBoxVersionRecord(): Observable<BaseEntity<List<BoxVersionRecordBean>>> {
        return NetApi.instance.service.getBoxVersionRecord(hashMapOf())
    }

    /**
     * 获取通知消息播放配置
     */
    fun getBroadcastSetting(type: Int? = null): Observable<BaseEntity<List<BoxNoticeSettingBean>>> {
        // When type is null the map stays empty and no type parameter is sent. When it is non-null
        // it is sent as "type".
        val map = hashMapOf<String, Any>()
        type?.let {
            map["type"] = it
        }
        return NetApi.instance.service.getBroadcastSetting(map)
    }

    /**
     * 获取品牌列表
     */
    fun getBrandList(page: Int): Observable<BaseEntity<BrandListBean>> {
        val map = hashMapOf<String, Any>()
        map["page"] = page
        // This list uses a page size of 16, not the 15 used by the poster lists.
        map["limit"] = 16
        return NetApi.instance.service.getBrandList(map)
    }

    /**
     * 获取品牌海报
     */
    fun getBrandPosterList(brand_id: Int, page: Int): Observable<BaseEntity<BrandMaterialListBean>> {
        val map = hashMapOf<String, Any>()
        // brand_id selects the brand and page steps through its material with a limit of 15.
        map["brand_id"] = brand_id
        map["page"] = page
        map["limit"] = 15
        return NetApi.instance.service.getBrandPosterList(map)
    }

    /**
     * 获取品牌海报详情
     */
    fun getBrandPosterDetail(fodder_url_id: Int): Observable<BaseEntity<BrandMaterialBean>> {
        val map = hashMapOf<String, Any>()
        // The single id is forwarded with no validation.
        map["fodder_url_id"] = fodder_url_id
        return NetApi.instance.service.getBrandPosterDetail(map)
    }

    /**
     * 获取banner
     */
    fun getBanner(channel: String): Observable<BaseEntity<List<Banner>>> {
        val map = hashMapOf<String, Any>()
        // The channel comes from the caller here, whereas getAdList fixes its channel.
        map["channel"] = channel
        return NetApi.instance.service.getBanner(map)
    }

    /**
     * 获取热搜商品列表
     */
    fun getHotProduct(): Observable<BaseEntity<List<HotProductBean>>> {
        return NetApi.instance.service.getHotProduct(hashMapOf())
    }

    /**
     * 获取滚动通知栏
     */
    fun getScrollBroadcast(): Observable<BaseEntity<List<RollBroadcastBean>>> {
        return NetApi.instance.service.getScrollBroadcast(hashMapOf())
    }

    /**
     * 解绑盒子
     */
    fun unbindBox(): Observable<BaseEntity<Any>> {
        // Like heart, this sends an empty JSON object as the body.
        val body = JsonObject()
        val requestBody: RequestBody =
            RequestBody.create(Api.JSON, body.toString())
        return NetApi.instance.service.unbindBox(requestBody)
    }

    /**
     * 判断重绑
     */
    fun rebind(): Observable<BaseEntity<LoginBean>> {
        // The request is sent with an empty parameter map, and the reply is parsed as the same
        // LoginBean type that getLoginQrCode returns.
        return NetApi.instance.service.rebind(hashMapOf())
    }

    /**
     * 获取广告列表
     */
    fun getAdList(province: String = "", city: String = ""): Observable<BaseEntity<List<AdBean>>> {
        // The channel is fixed, and province and city are always put in the map, even when the
        // caller leaves them at their defaults.
        val map = hashMapOf<String, Any>()
        map["channel"] = "tv_box"
        map["province"] = province
        map["city"] = city
        return NetApi.instance.service.getAdList(map)
    }
}
