/*
 * Lists the box's broadcast notice settings and shows the latest announcement text. initView
 * builds the RecyclerView around mSettings. Each time the fragment becomes visible,
 * getNoticeSetting fetches the list, and syncData replaces the shared list's contents in place
 * before notifying the adapter.
 */
package com.snail.snailbox.ui.fragment

import android.os.Bundle

import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.BoxNoticeSettingBean
import com.snail.snailbox.ui.adapter.BoxNoticeAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.util.DefaultUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_box_notice.*

class BoxNoticeFragment : BaseFragment() {
    companion object {
        fun newInstance() : BoxNoticeFragment {
            val args = Bundle()
            val fragment = BoxNoticeFragment()
            fragment.arguments = args
            return fragment

        }

    }

    // Assigned in initRecycler, so syncData must not run before initView or the lateinit access
    // throws.
    private lateinit var mAdapter: BoxNoticeAdapter

    // The same list instance is handed to the adapter, so it is cleared and refilled rather than
    // reassigned.
    private val mSettings = mutableListOf<BoxNoticeSettingBean>()

    override fun getContentViewId(): Int {
        return R.layout.fragment_box_notice
    }

    override fun initData() {

    }

    override fun initEvent() {

    }

    override fun initView() {
        initRecycler()
    }

    private fun initRecycler() {
        mAdapter = BoxNoticeAdapter(mSettings)
        // A span count of 1 gives a single column.
        rv_box_notice.layoutManager = CenterScrollGridLayoutManager(_mActivity, 1)
        rv_box_notice.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(_mActivity)
                        .drawable(R.drawable.shape_white_strock_line)
                        .build()
        )
        rv_box_notice.adapter = mAdapter
    }

    private fun getNoticeSetting() {
        CommonModel.instance
                .getBroadcastSetting()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<List<BoxNoticeSettingBean>>>(){
                    override fun onNextWithCatchError(t: BaseEntity<List<BoxNoticeSettingBean>>) {
                        super.onNextWithCatchError(t)
                        // Null data leaves the previous rows and announcement in place.
                        t.data?.run {
                            syncData(this)
                        }
                    }

                })
    }

    private fun syncData(list : List<BoxNoticeSettingBean>) {
        mSettings.clear()
        mSettings.addAll(list)
        mAdapter.notifyDataSetChanged()
        // An empty list clears the rows but keeps the old announcement text. Otherwise the last
        // element's content is shown, with DefaultUtil supplying the fallback string.
        if (!list.isEmpty()){
            tv_box_notice_announcement_detail.text = DefaultUtil.getString(list[list.size - 1].content, "暂无公告")
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refetches on every visibility change, so the list follows the server each time the tab
        // is shown.
        getNoticeSetting()
    }
}
