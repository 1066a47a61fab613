/*
 * Maps a notice-setting response to a scrolling broadcast request so it can chain as an RxJava
 * flatMap step.
 */
package com.snail.snailbox.ui.activity

import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.bean.BoxNoticeSettingBean
import com.snail.snailbox.bean.RollBroadcastBean

import io.reactivex.Observable
import io.reactivex.functions.Function

object RollBroadcastRequest :
    Function<BaseEntity<List<BoxNoticeSettingBean>>, Observable<BaseEntity<List<RollBroadcastBean>>>> {
    /**
     * The incoming setting response is not read. It only triggers the call to
     * CommonModel.getScrollBroadcast.
     */
    override fun apply(it: BaseEntity<List<BoxNoticeSettingBean>>): Observable<BaseEntity<List<RollBroadcastBean>>> {
        return CommonModel.instance.getScrollBroadcast()
    }
}
