/*
 * Popup that shows one hot product's name, title and image, sized to its content. setNewData fills
 * the inflated views and returns the popup so the call can be chained into show, which places it
 * 40dp in from the end edge and 100dp up from the bottom of the parent's window and does nothing
 * if it is already showing.
 */
package com.snail.snailbox.ui.custom

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.snail.snailbox.R
import com.snail.snailbox.bean.HotProductBean
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GlideApp

/**
 * 热销商品弹窗，显示在播放页右下角
 */
class HotProductPopup(private val activity: Activity) : PopupWindow(
    LayoutInflater.from(activity).inflate(R.layout.popup_hot_product, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {

    fun setNewData(bean: HotProductBean): HotProductPopup {
        contentView.findViewById<TextView>(R.id.tv_hot_product_name).text = bean.name
        contentView.findViewById<TextView>(R.id.tv_hot_product_title).text = bean.title
        GlideApp.with(activity).load(bean.head_image?.image_url)
            .into(contentView.findViewById<ImageView>(R.id.iv_hot_product_image))
        return this
    }

    fun show(parent: View) {
        if (!isShowing) {
            showAtLocation(parent, Gravity.END or Gravity.BOTTOM, DensityUtil.dp2px(40f), DensityUtil.dp2px(100f))
        }
    }
}
