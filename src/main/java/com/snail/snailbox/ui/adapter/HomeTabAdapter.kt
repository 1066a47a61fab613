/*
 * Renders home tabs as focusable text, where moving focus onto a tab clicks it. onFocusChange
 * marks the view selected and calls performClick when focus arrives. While mIsLost is true, focus
 * changes are ignored. mInitIndex names one position that takes focus when it is next bound.
 */
package com.snail.snailbox.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R

class HomeTabAdapter(data:MutableList<String>):BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_home_tab,data),
    View.OnFocusChangeListener {
    var mInitIndex=-1
    var mIsLost=false

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.tv_item_home_tab_name,item)
        helper.getView<TextView>(R.id.tv_item_home_tab_name).apply {
            onFocusChangeListener=this@HomeTabAdapter
        }.also {
            // The index is cleared before requesting focus, so only the first bind of that
            // position grabs focus.
            if(mInitIndex>=0&&mInitIndex==helper.layoutPosition){
                mInitIndex=-1
                it.requestFocus()
            }
        }


    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (v?.isSelected==hasFocus) return
        if (mIsLost) return
        v?.isSelected=hasFocus
        if (hasFocus){
            v?.performClick()
        }
    }
}
