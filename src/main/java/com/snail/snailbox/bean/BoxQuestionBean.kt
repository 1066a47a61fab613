/*
 * Holds a list of questions with a Pager, both defaulted so an empty bean can be built.
 */
package com.snail.snailbox.bean

data class BoxQuestionBean(
    var list: List<Question>? = emptyList(),
    var pager: Pager? = Pager()
) {
    /**
     * Every field defaults to empty or zero, so a Question needs no arguments.
     */
    data class Question(
        var author: String = "",
        var category_id: Int = 0,
        var content: String = "",
        var created: Int = 0,
        var id: Int = 0,
        var out_id: Int = 0,
        var page_name: String = "",
        var sort: Int = 0,
        var tags: String = "",
        var title: String = "",
        var type: Int = 0,
        var updated: Int = 0,
        var url: String = ""
    )
}
