/*
 * Shows recommended posters in a paged three-column grid and opens a poster's detail screen when
 * its focus area is clicked. initData calls refreshData, which resets to page 1 and calls
 * getPoster. getPoster requests that page on an IO thread and hands the result to syncPoster on
 * the main thread. syncPoster replaces or appends items in the shared mPosters list and updates
 * mPage and mTotalPage. The scroll listener reads those two fields to fetch the next page when the
 * grid stops at its bottom, and mIsLoading blocks a second request while one is running.
 */
package com.snail.snailbox.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.Pager
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.bean.PosterListBean
import com.snail.snailbox.bean.PosterNode
import com.snail.snailbox.ui.activity.PosterDetailActivity
import com.snail.snailbox.ui.adapter.HomePosterAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.ui.custom.TvRecyclerView
import com.snail.snailbox.ui.custom.UnbindDialog
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GridLayoutItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home_recommend.*

class HomeRecommendFragment : BaseFragment() {

    private var mAdapter: HomePosterAdapter? = null
    // Backing list shared with the adapter; syncPoster changes it first and then tells the adapter
    // what changed.
    private val mPosters:MutableList<BaseNode> = mutableListOf()
    // Page to request next; refreshData resets it to 1 and syncPoster advances it only while the
    // server reports more pages.
    private var mPage = 1
    // Last page number from the server, or -1 when no page has loaded yet or no more pages exist;
    // a negative value stops paging on scroll.
    private var mTotalPage = -1
    // True only while a request is in flight, because it is set on subscribe and cleared in
    // doFinally.
    private var mIsLoading = false

    override fun getContentViewId(): Int  = R.layout.fragment_home_recommend

    override fun initView() {
        initRecycler()
    }

    private fun initRecycler() {

        mAdapter = HomePosterAdapter(mPosters)
        rv_home_recommend_poster.layoutManager =
            CenterScrollGridLayoutManager(_mActivity, 3)
        rv_home_recommend_poster.addItemDecoration(
            GridLayoutItemDecoration(
                DensityUtil.dp2px(20f),
                DensityUtil.dp2px(20f)
            )
        )
        rv_home_recommend_poster.adapter = mAdapter

    }

    override fun initEvent() {

        rv_home_recommend_poster.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // A false result from canScrollVertically(1) means the list rests at its
                        // bottom edge.
                        if (!rv_home_recommend_poster.canScrollVertically(1)) {
                            // 不能向下滚动 滚动到了底部
                            if (mTotalPage < 0) {
                                return
                            }

                            // Example: after page 2 of 4 loads, mPage is 3 and mTotalPage is 4, so
                            // reaching the bottom fetches page 3.
                            if (!mIsLoading && mPage <= mTotalPage) {
                                getPoster()
                            }
                        }
                    }
                    else -> {}
                }
            }
        })

        // Registers the focus area so that clicks on it reach the child-click listener below.
        mAdapter?.addChildClickViewIds(R.id.cl_item_poster_focus)
        mAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
            }

        })

        mAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.cl_item_poster_focus) {
                    if (adapter.data[position] is PosterNode) {
                        // When the device is not bound, the unbind dialog is shown instead of the
                        // detail screen.
                        if (!Constant.IS_BIND) {
                            UnbindDialog.newInstance()?.show(_mActivity.supportFragmentManager, "unbind")
                            return
                        }
                        val poster = (adapter.data[position] as PosterNode).poster
                        poster?.let {
                            PosterDetailActivity.start(_mActivity, it.id, Poster.Type.NORMAL_POSTER.type)
                        }

                    }

                }

            }
        })

    }

    override fun initData() {
        refreshData()
    }

    fun refreshData() {
        // Calls made before the view and adapter exist do nothing.
        if (null != rv_home_recommend_poster && null != mAdapter) {
            mPage = 1
            getPoster()
        }
    }

    private fun getPoster() {
        CommonModel.instance
            .getRecommendPosterList(mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .doOnSubscribe { mIsLoading = true }
            .doFinally { mIsLoading = false }
            .subscribe(object : BaseSubscriber<BaseEntity<PosterListBean>>() {
                override fun onNextWithCatchError(t: BaseEntity<PosterListBean>) {
                    super.onNextWithCatchError(t)
                    // A failed response or null data leaves the list and the paging state
                    // unchanged.
                    if (t.isSuccess) {
                        t.data?.let {
                            syncPoster(it.list, it.pager)
                        }

                    }
                }
            })

    }

    private fun syncPoster(list: List<Poster>?, pager: Pager) {
        if (mPage == 1) {
            mPosters.clear()
        }

        // Example: with 30 posters already held and 30 more arriving, positionStart is 30 and the
        // sublist from 30 to 60 goes to the adapter.
        val positionStart = mPosters.size
        val itemCount = list?.size ?: 0
        list?.forEach {
            mPosters.add(PosterNode(it))
        }

        if (mPage == 1) {
            mAdapter?.setNewData(mPosters)
        } else {
            mAdapter?.addData(mPosters.subList(positionStart, positionStart + itemCount))
        }

        // With more pages, the next page becomes pager.page plus one. Otherwise mTotalPage becomes
        // -1 and mPage stays as it is, so the scroll listener stops requesting.
        mTotalPage = if (pager.isHaveMore) pager.page_count else -1
        if (pager.isHaveMore) {
            mPage = pager.page + 1
        }
    }

    companion object {
        fun newInstance(): HomeRecommendFragment {
            val args = Bundle()
            val fragment = HomeRecommendFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
