/*
 * Lists poster category names as focusable text, where gaining focus selects a category by
 * clicking it. Each bound text view gets the adapter as its focus listener. While mIsLost is true,
 * focus changes are ignored.
 */
package com.snail.snailbox.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.bean.Category
import com.snail.snailbox.util.DefaultUtil

class PosterCategoryAdapter(data:MutableList<Category>):BaseQuickAdapter<Category,BaseViewHolder>(R.layout.item_poster_category,data),
    View.OnFocusChangeListener {
    var mIsLost=false

    override fun convert(helper: BaseViewHolder, item: Category) {
        helper.setText(R.id.tv_item_poster_categoey_name,DefaultUtil.getString(item.name))
        helper.getView<TextView>(R.id.tv_item_poster_categoey_name).apply {
            onFocusChangeListener=this@PosterCategoryAdapter
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Returns early when the selected state already matches focus, so a repeated focus event
        // does not click again.
        if (v?.isSelected==hasFocus) return
        if (mIsLost) return
        v?.isSelected=hasFocus
        if (hasFocus){
            v?.performClick()
        }
    }

}
