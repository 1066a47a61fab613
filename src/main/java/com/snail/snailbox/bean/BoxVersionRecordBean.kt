package com.snail.snailbox.bean

/**
 * 升级记录的bean
 */
data class BoxVersionRecordBean(
    var created: Long = 0L,
    var desc: String = "",
    var id: Int = 0,
    var os: String = "",
    var release_time: Long = 0L,
    var url: String = "",
    var version: String = "",
    var version_code: Int = 0
)
