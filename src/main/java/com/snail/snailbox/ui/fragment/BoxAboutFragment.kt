/*
 * Shows the box's feature introduction as a list, fetched from the server again each time the
 * fragment becomes visible. initView builds the adapter over mItems and attaches it to the list.
 * getIntroduction runs from onSupportVisible and replaces mItems with one item per returned entry,
 * built from its desc and expire_string, then notifies the adapter. initData and initEvent do
 * nothing, so no data loads until the fragment is shown.
 */
package com.snail.snailbox.ui.fragment

import android.os.Bundle
import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.BoxIntroductionBean
import com.snail.snailbox.bean.BoxSettingItemBean
import com.snail.snailbox.ui.adapter.BoxSettingItemAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.ui.custom.TvRecyclerView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 关于哆啦猫盒：盒子功能介绍
 */
class BoxAboutFragment : BaseFragment() {

    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val mItems = mutableListOf<BoxSettingItemBean>()
    private lateinit var mAdapter: BoxSettingItemAdapter

    companion object {
        fun newInstance() = BoxAboutFragment().apply {
            arguments = Bundle()
        }
    }

    override fun getContentViewId(): Int = R.layout.fragment_box_about

    override fun initView() {
        mAdapter = BoxSettingItemAdapter(mItems)
        requireView().findViewById<TvRecyclerView>(R.id.rv_box_about_list).apply {
            setCanFocusOutVertical(false)
            setIsAlwaysFirst(true)
            layoutManager = CenterScrollGridLayoutManager(_mActivity, 1)
            // Transparent dividers of dp_30 serve only as spacing between items.
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(_mActivity).colorResId(R.color.transparent)
                    .sizeResId(R.dimen.dp_30).build()
            )
            adapter = mAdapter
        }
    }

    override fun initData() {}

    override fun initEvent() {}

    private fun getIntroduction() {
        CommonModel.instance.getBoxIntroduction().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<List<BoxIntroductionBean>>>() {
                override fun onNextWithCatchError(t: BaseEntity<List<BoxIntroductionBean>>) {
                    super.onNextWithCatchError(t)
                    // Data is used whenever it is present, without checking isSuccess. A null data
                    // keeps the previous items, and an empty list clears them.
                    t.data?.let { list ->
                        mItems.clear()
                        list.forEach { mItems.add(BoxSettingItemBean(it.desc, it.expire_string)) }
                        mAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Because the fetch runs on every visibility, returning to this screen reloads the list.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        getIntroduction()
    }
}
