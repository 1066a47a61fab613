/*
 * Carries no fields; childNode is null, making it a leaf node.
 */
package com.snail.snailbox.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class PosterUnbindNode : BaseNode() {
    override val childNode: MutableList<BaseNode>?
        get() = null

}
