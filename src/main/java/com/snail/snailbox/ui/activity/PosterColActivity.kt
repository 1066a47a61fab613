/*
 * Shows the posters returned by getPosterColList in a three-column grid and loads them one page at
 * a time as the user scrolls. initData requests the first page. The scroll listener requests the
 * next page only when no request is running and the last response reported more pages. syncPoster
 * adds each response to mPosters, which the adapter shares, and moves mPage and mTotalPage
 * forward. Tapping an item's focus view opens that poster's details, or shows a dialog when
 * Constant.IS_BIND is false.
 */
package com.snail.snailbox.ui.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.Pager
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.bean.PosterListBean
import com.snail.snailbox.bean.PosterNode
import com.snail.snailbox.ui.adapter.HomePosterAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.ui.custom.UnbindDialog
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GridLayoutItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_poster_col.*

class PosterColActivity : BaseActivity() {

    private lateinit var mAdapter: HomePosterAdapter
    // The adapter holds this same list: syncPoster adds nodes here and then hands the adapter the
    // new tail.
    private val mPosters: MutableList<BaseNode> = ArrayList()
    // Page number sent with the next request; it moves only after a response that reports more
    // pages.
    private var mPage: Int = 1
    // A value of -1 means no further page is known, so scroll loading stays off before the first
    // response and after the last page.
    private var mTotalPage: Int = -1
    // Stops a second bottom scroll from starting a request while one is still running.
    private var mIsLoading = false

    override fun initView() {
        tv_poster_col_title.text = "收藏"
        initRecycler()
    }

    private fun initRecycler() {
        mAdapter = HomePosterAdapter(mPosters)
        rv_poster_col_poster.layoutManager =
            CenterScrollGridLayoutManager(this, 3)
        rv_poster_col_poster.addItemDecoration(
            GridLayoutItemDecoration(
                DensityUtil.dp2px(20f),
                DensityUtil.dp2px(
                    20f
                )
            )
        )
        rv_poster_col_poster.adapter = mAdapter
    }

    override fun initEvent() {
        // Load the next page once the list is scrolled to the bottom
        rv_poster_col_poster.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // False means the list cannot move further down, so the bottom has been
                        // reached; this is checked only once scrolling settles.
                        val canScrollVertically = rv_poster_col_poster.canScrollVertically(1)
                        if (!canScrollVertically) {
                            // For example, page 1 returns page 1, page_count 3, isHaveMore true:
                            // mPage becomes 2 and mTotalPage 3, so loading goes on until a page
                            // reports no more.
                            if (!mIsLoading && (mTotalPage >= 0) && (mPage <= mTotalPage)) {
                                getPoster()
                            }
                        }
                    }
                    else -> {
                    }
                }
            }
        })
        mAdapter.addChildClickViewIds(
            R.id
                .cl_item_poster_focus
        )
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                when (view.id) {
                    R.id.cl_item_poster_focus -> {
                        // This type check guards the cast below.
                        if (adapter.data.get(position) is PosterNode) {
                            // Without a binding, only the dialog is shown and no detail screen
                            // opens.
                            if (!Constant.IS_BIND) {
                                val dialog = UnbindDialog.newInstance()
                                dialog?.show(supportFragmentManager, "unbind")
                                return
                            }
                            val posterNode = adapter.data.get(position) as PosterNode
                            posterNode.poster?.let {
                                PosterDetailActivity.start(
                                    this@PosterColActivity,
                                    it.id,
                                    Poster.Type.NORMAL_POSTER.type
                                )
                            }
                        }
                    }
                }
            }
        })
    }

    override fun initData() {
        getPoster()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_poster_col
    }

    private fun getPoster() {
        // The request runs on the io scheduler and its results arrive on the main thread;
        // mIsLoading is true from subscribe until the stream ends either way.
        CommonModel.instance
            .getPosterColList(mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose<BaseEntity<PosterListBean>>(bindToLifecycle())
            .doOnSubscribe { mIsLoading = true }
            .doFinally { mIsLoading = false }
            .subscribe(object : BaseSubscriber<BaseEntity<PosterListBean>>() {
                override fun onNextWithCatchError(result: BaseEntity<PosterListBean>) {
                    super.onNextWithCatchError(result)
                    // A failed result or missing data leaves the list and paging as they were, so
                    // a later bottom scroll asks for the same page again.
                    if (result.isSuccess) {
                        result.data?.let {
                            syncPoster(it.list, it.pager)
                        }
                    }
                }
            })
    }

    private fun syncPoster(posters: List<Poster>?, pager: Pager) {
        // Page 1 replaces the list instead of adding to it.
        if (mPage == 1) {
            mPosters.clear()
        }
        val lastSize = mPosters.size
        val addCount = posters?.size ?: 0
        posters?.forEach {
            mPosters.add(PosterNode(it))
        }
        if (mPage == 1) {
            mAdapter.setNewData(mPosters)
        } else {
            // subList covers only the nodes just added; with lastSize 30 and addCount 15 that is
            // indices 30 to 44.
            mAdapter.addData(mPosters.subList(lastSize, lastSize + addCount))
        }

        mTotalPage = if (pager.isHaveMore) pager.page_count else -1

        if (pager.isHaveMore) {
            // The next page comes from the page number the server returned, not from a local
            // counter.
            mPage = pager.page + 1
        }
    }
}
