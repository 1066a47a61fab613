/*
 * Plain data holder for one banner; every property has a default, so Banner() builds an empty one.
 */
package com.snail.snailbox.bean

data class Banner(
    var id: Int = 0,
    var image: String = "",
    var title: String = ""
)
