/*
 * Ties the player's display to the surface lifecycle: attach the holder on creation, redraw on
 * size or format change, and detach with null on destruction.
 */
package com.snail.snailbox.ui.fragment

import android.view.SurfaceHolder

import com.aliyun.player.AliPlayer

class VideoSurfaceCallback(private val player:AliPlayer):SurfaceHolder.Callback {

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        player.redraw()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        player.setDisplay(null)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        player.setDisplay(holder)

    }

}
