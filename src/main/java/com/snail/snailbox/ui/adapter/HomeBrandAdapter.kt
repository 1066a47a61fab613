/*
 * Shows home brand cards with the brand name and a background image. The image is loaded by Glide
 * as a thumbnail request and a full request. The thumbnail appends a fixed query string to the
 * background URL. The full image is sized to dp2px(822) by dp2px(246). Both use the same center
 * crop and rounded corners, so the two look alike in shape.
 */
package com.snail.snailbox.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.bean.BrandBean
import com.snail.snailbox.util.DefaultUtil
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GlideApp

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class HomeBrandAdapter(data:MutableList<BrandBean>):BaseQuickAdapter<BrandBean,BaseViewHolder>(R.layout.item_home_brand,data) {
    override fun convert(helper: BaseViewHolder, item: BrandBean) {
        helper.setText(R.id.tv_item_brand_name,DefaultUtil.getString(item.name))
        // dontAnimate turns off Glide's default transition, so the loaded image replaces the
        // placeholder without a fade.
        GlideApp.with(context).load(item.background)
            .thumbnail(GlideApp.with(context).load(item.background+"?imageView2/3/w/822/h/246/q/10")
                .transform(CenterCrop(),RoundedCornersTransformation(DensityUtil.dp2px(10f), 0, RoundedCornersTransformation.CornerType.ALL)))
            .placeholder(R.drawable.bk_poster_list_loading)
            .dontAnimate().override(DensityUtil.dp2px(822f),DensityUtil.dp2px(246f))
            .transform(CenterCrop(),RoundedCornersTransformation(DensityUtil.dp2px(10f), 0, RoundedCornersTransformation.CornerType.ALL))
            .into(helper.getView<ImageView>(R.id.iv_item_brand_bk))
    }
}
