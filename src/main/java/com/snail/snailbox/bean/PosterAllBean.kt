/*
 * Pairs a nullable category list, empty by default, with paging information.
 */
package com.snail.snailbox.bean

data class PosterAllBean(
        var list: List<Category>? = emptyList(),
        var pager: Pager = Pager()
)
