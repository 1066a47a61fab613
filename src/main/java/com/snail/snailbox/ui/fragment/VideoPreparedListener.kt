/*
 * Once the player is prepared, hides the fragment's loading bar and starts playback; view!! throws
 * if the fragment's view is gone.
 */
package com.snail.snailbox.ui.fragment

import androidx.core.widget.ContentLoadingProgressBar

import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.snail.snailbox.R

internal class VideoPreparedListener(private val player:AliPlayer,private val fragment:PlayerFragment) : IPlayer.OnPreparedListener {

    override fun onPrepared() {
        fragment.view!!.findViewById<ContentLoadingProgressBar>(R.id.loading_play).hide()
        player.start()

    }

}
