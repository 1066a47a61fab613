/*
 * Maps a notice-setting response to a hot product request so it can chain as an RxJava flatMap
 * step.
 */
package com.snail.snailbox.ui.activity

import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.bean.BoxNoticeSettingBean
import com.snail.snailbox.bean.HotProductBean

import io.reactivex.Observable
import io.reactivex.functions.Function

object HotProductRequest :
    Function<BaseEntity<List<BoxNoticeSettingBean>>, Observable<BaseEntity<List<HotProductBean>>>> {
    /**
     * The incoming setting response is ignored and only triggers the call to
     * CommonModel.getHotProduct.
     */
    override fun apply(it: BaseEntity<List<BoxNoticeSettingBean>>): Observable<BaseEntity<List<HotProductBean>>> {
        return CommonModel.instance.getHotProduct()
    }
}
