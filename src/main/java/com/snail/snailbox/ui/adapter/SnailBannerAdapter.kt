/*
 * Banner adapter that shows each item as a full-size, center-cropped image loaded with Glide.
 * Items are typed Any, but onBindView casts each one to BannerBean, so a list holding any other
 * type throws ClassCastException on bind; a null data or image reaches Glide as a null model.
 */
package com.snail.snailbox.ui.adapter

import android.app.Activity
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.snail.snailbox.bean.BannerBean
import com.snail.snailbox.util.GlideApp
import com.youth.banner.adapter.BannerAdapter

/**
 * 首页海报库的Banner
 */
class SnailBannerAdapter(data: MutableList<out Any>, private val activity: Activity) :
    BannerAdapter<Any, SnailBannerAdapter.ImageHolder>(data) {

    class ImageHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val imageView = ImageView(parent.context)
        imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ImageHolder(imageView)
    }

    override fun onBindView(holder: ImageHolder, data: Any, position: Int, size: Int) {
        GlideApp.with(activity).load((data as BannerBean).data?.image).into(holder.imageView)
    }
}
