/*
 * Binds each notice setting to a row that shows its title and an on or off label taken from its
 * status.
 */
package com.snail.snailbox.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.bean.BoxNoticeSettingBean
import com.snail.snailbox.util.DefaultUtil

class BoxNoticeAdapter(data:MutableList<BoxNoticeSettingBean>): BaseQuickAdapter<BoxNoticeSettingBean,BaseViewHolder>(R.layout.item_box_notice,data) {

    override fun convert(helper: BaseViewHolder, item: BoxNoticeSettingBean) {
        // Only a status of exactly 1 shows the "on" label. Any other value shows the "off" label.
        helper.setText(R.id.tv_item_box_notice_title,DefaultUtil.getString(item.title))
            .setText(R.id.tv_item_box_notice_status,if (item.status==1) "已开启" else "已关闭")
    }
}
