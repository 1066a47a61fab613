/*
 * Holds a broadcast record's ids, content, logo, status and created/updated values, with defaults
 * so it builds without arguments.
 */
package com.snail.snailbox.bean

data class RollBroadcastBean(
    var box_id: Int = 0,
    var content: String = "",
    var created: Long = 0,
    var id: Int = 0,
    var is_del: Int = 0,
    var logo: String = "",
    var shop_id: Int = 0,
    var status: Int = 0,
    var store_id: Int = 0,
    var times: List<Time>? = emptyList(),
    var type: Int = 0,
    var updated: Long = 0,
    var user_id: Int = 0
) {
    /**
     * Nested entry for times, with begin_time and end_time kept as strings.
     */
    data class Time(
        var begin_time: String = "",
        var created: Int = 0,
        var end_time: String = "",
        var id: Int = 0,
        var is_del: Int = 0,
        var tv_shop_box_broadcast_id: Int = 0
    )
}
