/*
 * A titled tree node whose children stay the posters list given at construction.
 */
package com.snail.snailbox.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class LinkageTitleNode(
        var title: String? = "",
        var posters: MutableList<BaseNode>? = null
) : BaseNode() {
    override val childNode: MutableList<BaseNode>? = posters
}
