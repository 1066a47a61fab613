/*
 * Shows brand material tiles labelled with their id. Each image is loaded twice through Glide. The
 * thumbnail is a separate request, made by appending a fixed query string to the same URL. The
 * full image is sized to dp2px(265) by dp2px(150). Both requests apply the same center crop and
 * rounded corners, so the thumbnail and the final image have the same shape.
 */
package com.snail.snailbox.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.bean.BrandMaterialBean
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GlideApp

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class BrandMaterialAdapter(data:MutableList<BrandMaterialBean>):BaseQuickAdapter<BrandMaterialBean,BaseViewHolder>(R.layout.item_brand_material,data) {
    override fun convert(helper: BaseViewHolder, item: BrandMaterialBean) {
        // The label is a fixed prefix followed by the id. For example, id 7 shows the prefix and
        // then "7".
        helper.setText(R.id.tv_item_brand_name,"素材${item.id}")
        GlideApp.with(context).load(item.url)
            .thumbnail(GlideApp.with(context).load(item.url+"?imageView2/3/w/265/h/150/q/10").transform(CenterCrop(),
                RoundedCornersTransformation(DensityUtil.dp2px(10f), 0, RoundedCornersTransformation.CornerType.ALL)))
            .placeholder(R.drawable.bk_poster_list_loading)
            .dontAnimate().override(DensityUtil.dp2px(265f),DensityUtil.dp2px(150f))
            .transform(CenterCrop(),RoundedCornersTransformation(DensityUtil.dp2px(10f), 0, RoundedCornersTransformation.CornerType.ALL))
            .into(helper.getView<ImageView>(R.id.iv_item_brand_bk))
    }
}
