package com.snail.snailbox.bean

/**
 * 播放列表中的海报
 */
data class LogPosterBean(
    var id: Int = 0,
    var poster: Poster = Poster(),
    var end_time: Long = 0, //下线时间(秒)
    var status_name: String = ""
)
