/*
 * Drives one mixed home list through a single node adapter: section titles, poster cards, a more
 * tile, a play tile and an unbind tile. getItemType maps each node class to a view type from 0 to
 * 4. Each inner provider declares the same number, so every node reaches the provider whose
 * convert casts it back to its own class. Titles, play and unbind tiles are registered as
 * full-span, so in a grid they take a whole row; poster cards and the more tile take one cell
 * each. Only the title and poster providers bind data, and the rest show fixed layouts.
 */
package com.snail.snailbox.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.bean.PosterMoreNode
import com.snail.snailbox.bean.PosterNode
import com.snail.snailbox.bean.PosterPlayNode
import com.snail.snailbox.bean.PosterTitleNode
import com.snail.snailbox.bean.PosterUnbindNode
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DateUtils
import com.snail.snailbox.util.DefaultUtil
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GlideApp

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class HomePosterAdapter(nodeList:MutableList<BaseNode>):BaseNodeAdapter(nodeList) {

    init {
        addFullSpanNodeProvider(TitleAdapter())
        addNodeProvider(PosterAdapter())
        addNodeProvider(PosterMoreAdapter())
        addFullSpanNodeProvider(PlayAdapter())
        addFullSpanNodeProvider(UnbindAdapter())
    }


    /**
     * A node of any other class gets -1, which no registered provider declares.
     */
    override fun getItemType(data:List<BaseNode>, position:Int): Int {
        val node=data[position]
        return when(node){
            is PosterTitleNode-> 0
            is PosterNode-> 1
            is PosterMoreNode-> 2
            is PosterPlayNode-> 3
            is PosterUnbindNode-> 4
            else-> -1
        }
    }
    inner class TitleAdapter:BaseNodeProvider(){
        /**
         * Must stay equal to what getItemType returns for PosterTitleNode. Otherwise the cast in
         * convert would receive a node of another class and throw.
         */
        override val itemViewType: Int =0
        override val layoutId: Int=R.layout.item_poster_title
        override fun convert(helper: BaseViewHolder, data: BaseNode) {
            helper.setText(R.id.tv_item_poster_title,DefaultUtil.getString((data as PosterTitleNode).title,"海报分类"))
        }
    }
    inner class PosterAdapter:BaseNodeProvider(){
        override val itemViewType: Int =1
        override val layoutId: Int=R.layout.item_poster

        override fun convert(helper: BaseViewHolder, data: BaseNode) {
            val node=(data as PosterNode)
            // The date row shows only for owned posters. The free badge shows only when a poster
            // exists and its is_free value is 1.
            helper.setText(R.id.tv_item_poster_name,DefaultUtil.getString(node.poster?.name,"海报名称"))
               .setGone(R.id.tv_item_poster_date,!node.is_own)
               .setGone(R.id.iv_item_poster_free,!(node.poster!=null&&node.poster?.is_free==1))
            if (node.is_own){
                node.poster?.let {
                    // Formats end_time with the pattern yyyy/MM/dd, puts it after a fixed prefix,
                    // and appends status_name in parentheses.
                    helper.setText(R.id.tv_item_poster_date,"下线：${DateUtils.stampToDate("yyyy/MM/dd",it.end_time)}（${node.status_name}）")
                }
            }
            node.poster?.let {
                helper.setImageResource(R.id.iv_item_poster_type,Constant.formatPosterLevelRes(it.level,it.type))
            }

            GlideApp.with(context).load(node.poster?.logo)
                .thumbnail(GlideApp.with(context).load(node.poster?.logo+"?imageView2/3/w/265/h/150/q/10").transform(CenterCrop(),
                    RoundedCornersTransformation(DensityUtil.dp2px(10f), 0, RoundedCornersTransformation.CornerType.ALL)))
                .placeholder(R.drawable.bk_poster_list_loading)
                .dontAnimate().override(DensityUtil.dp2px(265f),DensityUtil.dp2px(150f))
                .transform(CenterCrop(),RoundedCornersTransformation(DensityUtil.dp2px(10f), 0, RoundedCornersTransformation.CornerType.ALL))
                .into(helper.getView<ImageView>(R.id.iv_item_poster_bk))
        }
    }
    inner class PosterMoreAdapter:BaseNodeProvider(){
        override val itemViewType: Int =2
        override val layoutId: Int=R.layout.item_poster_more

        /**
         * The layout is static, so there is nothing to bind here.
         */
        override fun convert(helper: BaseViewHolder, data: BaseNode) {

        }
    }
    inner class PlayAdapter:BaseNodeProvider(){
        override val itemViewType: Int =3
        override val layoutId: Int=R.layout.item_poster_play

        override fun convert(helper: BaseViewHolder, data: BaseNode) {

        }
    }
    inner class UnbindAdapter:BaseNodeProvider(){
        override val itemViewType: Int =4
        override val layoutId: Int=R.layout.item_poster_unbind

        override fun convert(helper: BaseViewHolder, data: BaseNode) {

        }
    }
}
