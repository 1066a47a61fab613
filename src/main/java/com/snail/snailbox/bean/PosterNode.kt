/*
 * Leaf node holding an optional Poster, is_own flag and status_name; childNode always returns
 * null.
 */
package com.snail.snailbox.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class PosterNode(
    var poster: Poster? = null,
    var is_own: Boolean = false,
    var status_name: String = ""
): BaseNode() {
    override val childNode: MutableList<BaseNode>?
        get() = null

}
