package com.snail.snailbox.bean

/**
 * 视频音频列表
 */
data class BrandMaterialListBean(
    var list: MutableList<BrandMaterialBean>?=null,
    var pager:Pager
)
