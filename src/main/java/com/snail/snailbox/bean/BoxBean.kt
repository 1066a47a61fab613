package com.snail.snailbox.bean

/**
 * Every field has a default, so this can be built with no arguments.
 */
data class BoxBean(
    var box_version: String = "", //版本号
    var is_box_svip: Int = 0,//是否是box会员 1是 0否
    var level: String = "", //仅box使用，box等级
    var over_time: Long = 0L,//到期时间
    var shop_name: String = "",
)
