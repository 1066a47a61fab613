/*
 * Shows a list of box questions with their answers. initView builds the RecyclerView around
 * mItems, and initEvent wires the expand control. Each time the fragment becomes visible, mPage is
 * reset to 1 and getQuestion fetches the data. syncData maps each question into a title/content
 * item, clearing first when mPage is 1, and moves mPage forward when the pager reports more.
 */
package com.snail.snailbox.ui.fragment

import android.os.Bundle
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.BoxQuestionBean
import com.snail.snailbox.bean.BoxSettingItemBean
import com.snail.snailbox.bean.Pager
import com.snail.snailbox.ui.adapter.BoxSettingItemAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_box_q_and_a.*

class BoxQandAFragment : BaseFragment() {
    companion object {
        fun newInstance(): BoxQandAFragment {
            val args = Bundle()
            val fragment = BoxQandAFragment()
            fragment.arguments = args
            return fragment

        }

    }

    private lateinit var mAdapter: BoxSettingItemAdapter

    private val mItems = mutableListOf<BoxSettingItemBean>()
    // Decides only whether syncData clears before appending; getBoxQuestion is called without it.
    private var mPage: Int = 1

    override fun getContentViewId(): Int {
        return R.layout.fragment_box_q_and_a
    }

    override fun initData() {
    }

    override fun initEvent() {
        // Uses mAdapter, so initView must have run first or the lateinit access throws.
        mAdapter.addChildClickViewIds(R.id.tv_box_settings_item_expand)
        mAdapter.setOnItemChildClickListener(object: OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.tv_box_settings_item_expand){
                    // Only asks the adapter to rebind that row; this fragment keeps no expand
                    // state.
                    mAdapter.notifyItemChanged(position)
                }
            }
        })
    }

    override fun initView() {
        initRecycler()
    }

    private fun initRecycler() {
        mAdapter = BoxSettingItemAdapter(mItems)
        rv_box_q_and_a_list.setCanFocusOutVertical(false)
        rv_box_q_and_a_list.setIsAlwaysFirst(true)
        rv_box_q_and_a_list.layoutManager = CenterScrollGridLayoutManager(_mActivity, 1)
        // Transparent 30dp dividers act as spacing between rows.
        rv_box_q_and_a_list.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(_mActivity)
                        .colorResId(R.color.transparent)
                        .sizeResId(R.dimen.dp_30)
                        .build()
        )
        rv_box_q_and_a_list.adapter = mAdapter
    }

    private fun getQuestion() {
        CommonModel.instance
                .getBoxQuestion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<BoxQuestionBean>>() {
                    override fun onNextWithCatchError(t: BaseEntity<BoxQuestionBean>) {
                        super.onNextWithCatchError(t)
                        // Null data skips syncData, leaving the current rows.
                        t.data?.run {
                            syncData(list, pager)
                        }
                    }

                })
    }

    private fun syncData(list: List<BoxQuestionBean.Question>?, pager: Pager?) {
        // On page 1 the old rows are removed even if the reply list is null, so a null list
        // empties the view.
        if (mPage == 1){
            mItems.clear()
        }
        list?.run {
            for (item in this){
                mItems.add(BoxSettingItemBean(item.title, item.content))
            }
        }
        mAdapter.notifyDataSetChanged()
        // With more data, page 1 moves mPage to 2, so a later syncData would append instead of
        // replace; without a pager or more data, mPage stays unchanged.
        if (pager != null && pager.isHaveMore){
            mPage = pager.page + 1
        }

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Resetting first makes every visit replace the list rather than append to it.
        mPage = 1
        getQuestion()
    }
}
