/*
 * A childless tree node carrying an icon value and a name.
 */
package com.snail.snailbox.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class LinkageNode(
    var icon: Int? = 0,
    var name: String? = ""
) : BaseNode() {
    override val childNode: MutableList<BaseNode>? = null
}
