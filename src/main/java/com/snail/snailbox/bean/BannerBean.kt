/*
 * Data holder pairing an integer type with an optional Banner payload.
 */
package com.snail.snailbox.bean

data class BannerBean(var type: Int? = 0, var data: Banner? = null)
