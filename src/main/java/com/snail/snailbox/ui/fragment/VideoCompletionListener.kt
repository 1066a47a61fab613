package com.snail.snailbox.ui.fragment

import com.aliyun.player.AliPlayer
import com.aliyun.player.IPlayer
import com.snail.snailbox.ui.activity.PlayActivity

internal class PlayerFragmentPlayVideoInlinedApplyLambda3(private val player:AliPlayer,private val fragment:PlayerFragment,private val url:String) :IPlayer.OnCompletionListener{

    override fun onCompletion() {
        if (fragment._mActivity is PlayActivity){
            val temp = (fragment._mActivity as PlayActivity).loopNextPoster()
            if (!temp){
                player.prepare()
            }
        }else{
            player.prepare()
        }
    }
}
