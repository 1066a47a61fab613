/*
 * Plain data holder for an icon number, a nullable title and a tip flag.
 */
package com.snail.snailbox.bean

data class BtnBean(
    var icon: Int = 0,
    var title: String? = "",
    var showTip: Boolean = false
)
