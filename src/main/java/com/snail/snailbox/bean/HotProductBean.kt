/*
 * Holds a product's name, title and optional head image URL.
 */
package com.snail.snailbox.bean

data class HotProductBean(
    var head_image: HeadImage? = HeadImage(),
    var name: String = "",
    var title: String = ""
) {
    data class HeadImage(
        var image_url: String = ""
    )
}
