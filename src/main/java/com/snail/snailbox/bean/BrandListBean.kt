package com.snail.snailbox.bean

/**
 * 品牌列表
 */
data class BrandListBean(
    var list: MutableList<BrandBean>?=null,
    var pager:Pager
)
