package com.snail.snailbox.bean

/**
 * The default plus_level of 0 is neither 1 (usable) nor 2 (temporarily unusable), and the default
 * type of 0 means a basic module.
 */
data class BoxIntroductionBean(
        var choice_image: String = "", //选择图片
        var code: String = "",  //box激活码
        var desc: String = "", //功能简介
        var expire_string: String = "", //失效时间 例 9999-12-31 23:59:59
        var expire_time: Long = 0L,
        var id: Int = 0, //服务器id
        var image: String = "", //图片url
        var mark: String = "",
        var mini_key: String = "", //功能辨识码
        var ok: Int = 0,
        var pid: Int = 0, //服务器pid
        var plus_level: Int = 0, //是否有权使用  1可用  2暂时不可用
        var type: Int = 0, //枚举值 0基础模块 1共建模块
        var updated: Long = 0L, //更新时间
        var url: String = "", //模块下载url

)
