package com.snail.snailbox.bean

/**
 * 品牌
 */
	data  class  BrandBean(
        /**
         * 品牌广告金币
         */
        var ad_balance:Int=0,
        /**
         * 品牌背景
         */
        var background: String = "",
        /**
         * 品牌关键字
         */
        var brand_keywords: String = "",
        /**
         * 品牌被收藏数量
         */
        var collection_times: Int = 0,
        /**
         * 品牌创建时间
         */
        var created: Int = 0,
        /**
         * 品牌横版LOGO
         */
        var head_image: String = "",
        /**
         * 品牌ID
         */
        var id: Int = 0,
        /**
         * 品牌简介
         */
        var intro: String = "",
        /**
         * 当前用户是否关注品牌
         */
        var is_collection: Int = 0,
        /**
         * 品牌是否显示 1是0否
         */
        var is_show:Int=0,
        /**
         * 最后发布时间
         */
        var last_publish:Int=0,
        /**
         * 品牌logo
         */
        var logo: String = "",
        /**
         * 品牌名称
         */
        var name: String = "",
        /**
         * 品牌联系方式
         */
        var phone: String = "",
        /**
         * 品牌素材总量
         */
        var publish_count: Int = 0,
        /**
         * 审核状态(1待审核-1审核失败6审核成功)
         */
        var review_status:Int=0,
        /**
         * 品牌排序
         */
        var sort: Int = 0,
        /**
         * 最后修改时间
         */
        var updated:Long=0
	)
