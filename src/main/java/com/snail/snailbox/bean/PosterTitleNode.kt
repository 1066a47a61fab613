package com.snail.snailbox.bean

import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Parent node whose children are the posters list passed in; null means none.
 */
class PosterTitleNode(
    var title: String? = "",
    var category: Category? = null,
    var posters: MutableList<BaseNode>? = null
) : BaseNode() {

    // Fixed at construction; later changes to posters do not affect it
    override val childNode: MutableList<BaseNode>? = posters
}
