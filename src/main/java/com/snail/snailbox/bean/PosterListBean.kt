/*
 * Pairs a nullable poster list, empty by default, with Pager.
 */
package com.snail.snailbox.bean

data class PosterListBean(
    var list: List<Poster>? = emptyList(),
    var pager: Pager = Pager()
)
