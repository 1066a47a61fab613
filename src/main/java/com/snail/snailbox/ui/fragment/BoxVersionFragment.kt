/*
 * Shows a list of release records, each as a title and a description, in a single-column focusable
 * list. Each time the fragment becomes visible, getRecord fetches the records off the main thread
 * and hands them back on the main thread, tied to the fragment's lifecycle. syncData then replaces
 * the shared mItems list and refreshes the adapter. initRecycler must run first, because syncData
 * uses the lateinit adapter.
 */
package com.snail.snailbox.ui.fragment

import android.os.Bundle
import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.BoxSettingItemBean
import com.snail.snailbox.bean.BoxVersionRecordBean
import com.snail.snailbox.ui.adapter.BoxSettingItemAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.ui.custom.TvRecyclerView
import com.snail.snailbox.util.DateUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BoxVersionFragment : BaseFragment() {

    /**
     * The same list object is passed to the adapter, so syncData changes it in place rather than
     * replacing it.
     */
    private val mItems = mutableListOf<BoxSettingItemBean>()
    private lateinit var mAdapter: BoxSettingItemAdapter

    companion object {
        fun newInstance() = BoxVersionFragment().apply {
            arguments = Bundle().apply { }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_box_version
    }

    override fun initView() {
        initRecycler()
    }

    override fun initData() {

    }

    override fun initEvent() {

    }

    private fun initRecycler() {
        mAdapter = BoxSettingItemAdapter(mItems)
        requireView().findViewById<TvRecyclerView>(R.id.rv_box_version_list).apply {
            setCanFocusOutVertical(false)
            setIsAlwaysFirst(true)
            // A span count of 1 gives one column, so each record fills a full row.
            layoutManager = CenterScrollGridLayoutManager(_mActivity, 1)
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(_mActivity).colorResId(R.color.transparent)
                    .sizeResId(R.dimen.dp_30).build()
            )
            adapter = mAdapter
        }
    }

    private fun getRecord() {
        // The request runs on the io scheduler and the result arrives on the main thread.
        // bindToLifecycle stops delivery once the fragment's lifecycle ends.
        CommonModel.instance.getBoxVersionRecord().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<List<BoxVersionRecordBean>>>() {
                override fun onNextWithCatchError(t: BaseEntity<List<BoxVersionRecordBean>>) {
                    super.onNextWithCatchError(t)
                    // A response with null data leaves the list showing what it showed before.
                    t.data?.let { syncData(it) }
                }
            })
    }

    /**
     * The list is cleared first, so reloading on every visibility does not duplicate rows. Each
     * title is the formatted release date, then "V", the version and 版本. For example, version 2.1
     * gives a title ending in "V2.1版本".
     */
    private fun syncData(list: List<BoxVersionRecordBean>) {
        mItems.clear()
        list.forEach {
            mItems.add(
                BoxSettingItemBean(
                    "${DateUtils.stampToDate("yyyy.MM.dd", it.release_time)} V${it.version}版本",
                    it.desc
                )
            )
        }
        // A full refresh is used because every row may have changed.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Loading here rather than in initData re-fetches the records every time the fragment is shown
     * again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        getRecord()
    }
}
