/*
 * Holds the server address and every endpoint path the app calls, plus the JSON media type and the
 * success code. ApiService's Retrofit annotations name these paths. BASE_URL is read once, from
 * the system property snailbox.api.url, and falls back to RELEASE_URL when that property is unset.
 * The paths have no leading slash and the base URLs end in one, so Retrofit appends each path to
 * the base path instead of replacing it.
 */
package com.snail.snailbox.api

import okhttp3.MediaType

/**
 * Declares no members of its own; it only groups the constants in its companion.
 */
interface Api {
    /**
     * The paths are const so that they can appear in annotation arguments. BASE_URL and JSON are
     * plain vals because their values are computed when the class loads, and JSON comes from
     * okhttp3's MediaType.parse.
     */
    companion object {
        /*
    调试环境
     */
        private const val DEBUG_URL = "http://apidev.shopbox.example/"
        /*
    正式环境
     */
        private const val RELEASE_URL = "https://api.shopbox.example/"
        /*
    baseurl
     */
        val BASE_URL: String = System.getProperty("snailbox.api.url", RELEASE_URL)
        /*
        是否绑定门店
         */
        const val IS_BIND = "v2/box/is_bind"
        /*
        获取登录二维码
         */
        const val GET_LOGIN_QRCODE = "v2/box/device2qr"
        /*
        门店信息
         */
        const val SHOP_INFO = "v2/box/store_info"
        /*
        分类
         */
        const val POSTER_CATEGORY = "v2/box/category_list"
        /*
        获取广告
         */
        const val GET_AD = "v2/ad_banners/list"
        /*
        获取收藏列表
        收藏海报列表
         */
        const val POSTER_COL_LIST = "v2/box/collections"
        /*
        热销商品
         */
        const val HOT_PRODUCT = "v2/box/hot_sale_product"
        /*
        品牌素材列表
         */
        const val BRAND_POSTER_LIST = "v2/box/brand_fodder_list"
        /*
        品牌素材详情
         */
        const val BRAND_POSTER_DETAIL = "v2/box/fodder_url_detail"
        /*
        取消绑定
         */
        const val UNBIND_BOX = "v2/box/unbind"
        /*
        热销品牌
         */
        const val BRAND_LIST = "v2/box/brand_list"
        /*
        轮播图
         */
        const val BANNER = "v2/Basic/getBanner"
        /*
        最新版本信息
         */
        const val GET_NEW_VERSION = "v2/Basic/getNewestVersion"
        /*
        通知设置
         */
        const val BROADCAST_SETTING = "v2/box/broadcast_status"
        /*
        广播
         */
        const val BROADCAST_LIST = "v2/box/broadcast_list"
        /*
        获取消息
         */
        const val GET_MESSAGE = "v2/box/message"
        /*
        重新绑定消息
         */
        const val REBIND = "v2/box/rebind_message"
        /*
        最近的action
         */
        const val POSTER_LIST = "v2/box/poster/list"
        /*
        分类海报列表
         */
        const val CATEGORY_POSTER = "v2/box/category_poster_list"
        /*
        海报详情
         */
        const val POSTER_DETAIL = "v2/box/poster_detail"
        /*
        推荐海报列表
         */
        const val RECOMMEND_POSTER_LIST = "v2/box/recommend_poster_list"
        /*
        门店海报汇总列表
         */
        const val ALL_POSTER_LIST = "v2/box/all_poster_list"
        /*
        海报收藏、点赞
         */
        const val POSTER_ACTION = "v2/box/poster_action"
        /*
        上传日志
         */
        const val POST_ANALYSIS = "v2/box/upload_log"
        /*
        绑定信息
         */
        const val BOX_INFO = "v2/box/bind_info"
        /*
        获取滚动广播
         */
        const val SCROLL_NOTICE = "v2/box/broadcast_roll"
        /*
        Json
         */
        val JSON = MediaType.parse("application/json; charset=utf-8");
        /*
        成功标识
         */
        const val CODE_SUCCESS = 0
        /*
        心跳
         */
        const val HEART="v2/box/ping"
        /*
        帮助
         */
        const val BOX_QUESTION="v2/box/question"
        /*
        盒子介绍
         */
        const val BOX_INTRODUCTION="v2/box/box_introduction"
        /*
        更新记录
         */
        const val BOX_VERSION_RECORD="v2/box/box_version_record"
    }
}
