/*
 * Holds paging counters; for example, page 2 with page_count 3 reports more pages, but page 3 does
 * not.
 */
package com.snail.snailbox.bean

data class Pager(
    var count: Int = 0,
    var currentPage: Int = 0,
    var limit: Int = 0,
    var offset: Int = 0,
    var page: Int = 0,
    var pageCount: Int = 0,
    var page_count: Int = 0
) {

    val isHaveMore: Boolean get() {
        return page < page_count
    }
}
