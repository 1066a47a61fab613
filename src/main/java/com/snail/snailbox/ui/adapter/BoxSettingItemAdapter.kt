/*
 * Shows box setting rows whose description is visible only while the row has focus. convert makes
 * the adapter the focus listener of each row container. onFocusChange copies focus into the
 * container's selected state and shows or hides the description to match, so the selected state
 * also records whether the description is showing.
 */
package com.snail.snailbox.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.bean.BoxSettingItemBean
import com.snail.snailbox.util.DefaultUtil

class BoxSettingItemAdapter(data:MutableList<BoxSettingItemBean>): BaseQuickAdapter<BoxSettingItemBean,BaseViewHolder>(R.layout.item_box_setting,data),
    View.OnFocusChangeListener {

    override fun convert(helper: BaseViewHolder, item: BoxSettingItemBean) {
        helper.getView<LinearLayout>(R.id.ll_item_box_setting).onFocusChangeListener=this
        helper.setText(R.id.tv_item_box_setting_title,DefaultUtil.getString(item.title))
            .setText(R.id.tv_item_box_setting_desc,DefaultUtil.getString(item.desc))
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Returns early when the selected state already matches focus, so repeated callbacks don't
        // redo the change. A null view passes this check but is skipped by the null-safe apply
        // below.
        if (v?.isSelected==hasFocus) return
        v?.apply {
            isSelected=hasFocus
            findViewById<TextView>(R.id.tv_item_box_setting_desc).apply {
                visibility=if (v.isSelected) View.VISIBLE else View.GONE
            }
        }
    }
}
