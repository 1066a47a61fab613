/*
 * Binds each string to a row whose focus changes select it and click it, so moving focus onto a
 * row acts like choosing it. Setting mIsLost to true stops focus from changing selection at all.
 */
package com.snail.snailbox.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R

class SettingAdapter(data:MutableList<String>):BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_setting,data),
    View.OnFocusChangeListener {
    var mIsLost=false

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_item_setting_name,item)
        helper.getView<TextView>(R.id.tv_item_setting_name).onFocusChangeListener=this
    }

    /**
     * Returns early when selection already matches focus, so a repeated focus event does not click
     * again.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v?.isSelected==hasFocus) return
        if (mIsLost) return
        v?.isSelected=hasFocus
        if (hasFocus){
            v?.performClick()
        }
    }
}
