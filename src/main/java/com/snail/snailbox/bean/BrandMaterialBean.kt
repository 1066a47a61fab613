package com.snail.snailbox.bean

/**
 * 音频\视频
 */
	data  class  BrandMaterialBean(
        /**
         * 素材封面
         */
        var cover:String = "",
        var fodder_id: Int = 0,
        var id: Int = 0,
        /**
         * 素材是否已经上架
         */
        var is_online: Int = 0,
        var type: Int = 0,
        /**
         * 素材地址
         */
        var url:String = ""
	)
