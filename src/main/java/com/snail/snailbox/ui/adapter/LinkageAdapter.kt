/*
 * Shows a sectioned list of titles and named icon entries through one node adapter. getItemType
 * gives LinkageTitleNode type 0 and LinkageNode type 1. These match the itemViewType of
 * TitleAdapter and BodyAdapter, which is why each provider can cast its node without a check.
 * Titles are full-span, so in a grid each one fills a row above its entries.
 */
package com.snail.snailbox.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.bean.LinkageNode
import com.snail.snailbox.bean.LinkageTitleNode
import com.snail.snailbox.util.GlideApp

class LinkageAdapter(nodeList:MutableList<BaseNode>):BaseNodeAdapter(nodeList) {

    init {
        addFullSpanNodeProvider(TitleAdapter())
        addNodeProvider(BodyAdapter())
    }


    /**
     * Any other node class gets -1, which neither provider declares.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node=data[position]
        return when(node){
            is LinkageTitleNode -> 0
            is LinkageNode -> 1
            else -> -1
        }
    }

    inner class TitleAdapter:BaseNodeProvider(){
        override val itemViewType: Int =0
        override val layoutId: Int=R.layout.item_linkage_title

        override fun convert(helper: BaseViewHolder, data: BaseNode) {
            helper.setText(R.id.tv_item_linkage_title,(data as LinkageTitleNode).title)
        }
    }
    inner class BodyAdapter:BaseNodeProvider(){
        override val itemViewType: Int =1
        override val layoutId: Int=R.layout.item_linkage

        override fun convert(helper: BaseViewHolder, data: BaseNode) {
            val node=data as LinkageNode
            helper.setText(R.id.tv_item_linkage_name,node.name)
            // Loads the node's icon into the row with no placeholder, size override or
            // transformation.
            GlideApp.with(context).load(node.icon).into(helper.getView<ImageView>(R.id.iv_item_linkage_icon))
        }
    }
}
