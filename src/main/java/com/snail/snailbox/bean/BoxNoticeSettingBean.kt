/*
 * Plain holder for a notice setting: enabled status, replay-after-restart flag, title and content.
 */
package com.snail.snailbox.bean

data class BoxNoticeSettingBean(
        var status: Int = 0, //是否开启功能
        var is_play: Int = 0, //重启后是否再播放
        var title: String = "", //标题
        var content: String = "",  //内容
)
