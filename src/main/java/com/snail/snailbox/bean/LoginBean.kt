/*
 * Pairs an integer id with a qr string; the defaults are 0 and empty.
 */
package com.snail.snailbox.bean

data class LoginBean(
    var id: Int = 0,
    var qr: String = ""
)
