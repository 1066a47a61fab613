package com.snail.snailbox.bean

/**
 * Mutable holder pairing a url with show_time; both have defaults, so ShowInfo() takes no
 * arguments.
 */
data class ShowInfo(
    var url:String = "",
    var show_time:Long = 0
)
