/*
 * Holds no data; a null childNode gives it no children.
 */
package com.snail.snailbox.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class PosterPlayNode : BaseNode() {
    override val childNode: MutableList<BaseNode>?
        get() = null

}
