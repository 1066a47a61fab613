/*
 * Lets a notice-setting response pass only when it succeeded and its first setting has status 1
 * and is_play 1.
 */
package com.snail.snailbox.ui.activity

import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.bean.BoxNoticeSettingBean

import io.reactivex.functions.Predicate

object HotProductSettingFilter : Predicate<BaseEntity<List<BoxNoticeSettingBean>>> {
    override fun test(it: BaseEntity<List<BoxNoticeSettingBean>>): Boolean {
        // Null or empty data fails the test. The elvis operator binds tighter than the comparison,
        // so this checks that the size is greater than 0, or 0 when data is null.
        return it.isSuccess && it.data != null && it.data?.size ?: 0 > 0 && it.data?.get(
            0
        )?.status == 1 && it.data?.get(0)?.is_play == 1
    }
}
