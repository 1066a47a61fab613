/*
 * Blurry extensions that defer the blur by posting it to the view's message queue; postInto
 * captures the image view and blurs that capture back into it.
 */
package com.snail.snailbox.util

import android.view.ViewGroup
import android.widget.ImageView

import jp.wasabeef.blurry.Blurry

/**
 * 基于jp.wasabeef.Blurry的扩展，使用post()方法包裹一层再执行模糊
 */

fun Blurry.Composer.postOnto(view: ViewGroup) {
    view.post {
        onto(view)
    }
}

fun Blurry.Composer.postInto(view: ImageView) {
    view.post {
        capture(view).into(view)
    }
}
