package com.snail.snailbox.ui.fragment

import androidx.core.widget.ContentLoadingProgressBar

import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.snail.snailbox.R

internal class PlayerFragmentPlayVideoInlinedApplyLambda1(private val player:AliPlayer,private val fragment:PlayerFragment,private val url:String) : IPlayer.OnPreparedListener {

    override fun onPrepared() {
        fragment.view!!.findViewById<ContentLoadingProgressBar>(R.id.loading_play).hide()
        player.start()

    }

}
