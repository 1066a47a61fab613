/*
 * Node carrying an optional Category; a leaf, since childNode returns null.
 */
package com.snail.snailbox.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class PosterMoreNode(
    var category: Category? = null
): BaseNode() {
    override val childNode: MutableList<BaseNode>?
        get() = null

}
