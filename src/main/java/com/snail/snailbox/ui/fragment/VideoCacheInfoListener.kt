/*
 * Logs the player's cache-success and cache-error info codes through Timber at debug level; every
 * other code, and a null bean, is ignored.
 */
package com.snail.snailbox.ui.fragment

import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode

import timber.log.Timber

internal object VideoCacheInfoListener:IPlayer.OnInfoListener{

    override fun onInfo(bean: InfoBean?) {
        when(bean?.code){
            InfoCode.CacheSuccess->{Timber.d("缓存成功")}
            InfoCode.CacheError->{Timber.d("缓存失败")}
            else->{}
        }
    }
}
