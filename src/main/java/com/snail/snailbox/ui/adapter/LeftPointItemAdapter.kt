/*
 * Binds each string straight into the text view of a simple left-side list row, with no
 * formatting.
 */
package com.snail.snailbox.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R

//左侧连接
class LeftPointItemAdapter(data:MutableList<String>):BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_left_point,data) {
    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_item_left_point_content,item)
    }
}
