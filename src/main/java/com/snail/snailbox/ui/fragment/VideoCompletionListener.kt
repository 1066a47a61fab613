/*
 * On completion, calls loopNextPoster on a hosting PlayActivity and re-prepares the same player
 * only when that returns false or when the fragment has any other host.
 */
package com.snail.snailbox.ui.fragment

import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.snail.snailbox.ui.activity.PlayActivity

internal class VideoCompletionListener(private val player:AliPlayer,private val fragment:PlayerFragment) :IPlayer.OnCompletionListener{

    override fun onCompletion() {
        if (fragment._mActivity is PlayActivity){
            if (!(fragment._mActivity as PlayActivity).loopNextPoster()){
                player.prepare()
            }
        }else{
            player.prepare()
        }
    }
}
