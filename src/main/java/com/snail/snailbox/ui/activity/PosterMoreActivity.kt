/*
 * Shows the posters of one category in a three-column grid and pages through them as the user
 * scrolls. initView reads the category from the intent, titles the screen and builds the adapter
 * over mPosters, and initEvent relies on that adapter already existing. initData fetches the first
 * page, and each later page is fetched once the list settles at its bottom. getPoster and
 * syncPoster share mPage, mTotalPage and mIsLoading, and each response decides whether the list is
 * replaced or extended and whether another page may be requested.
 */
package com.snail.snailbox.ui.activity

import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.Category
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
import kotlinx.android.synthetic.main.activity_poster_more.*

class PosterMoreActivity : BaseActivity() {

    private lateinit var mAdapter: HomePosterAdapter
    // Backing list shared with the adapter. syncPoster adds to it, then hands the adapter either
    // the whole list or only the new tail.
    private val mPosters: MutableList<BaseNode> = mutableListOf()
    // Next page to request. It starts at 1, and while it is 1 syncPoster replaces the list instead
    // of appending to it.
    private var mPage = 1
    // Last page number reported by the server. It is -1 before anything loads or when no more
    // pages exist, and the scroll listener only fetches while it is 0 or above.
    private var mTotalPage = -1
    // True from subscription until the request ends, so repeated idle events at the bottom cannot
    // start a second request.
    private var mIsLoading = false
    private var mCategoryId = 0

    override fun getContentViewId(): Int {
        return R.layout.activity_poster_more
    }

    override fun initView() {
        if (intent != null && intent.extras != null) {
            // The extras must hold a Category under "category", or this cast fails. With no extras
            // at all, mCategoryId stays 0.
            val category = intent.extras.getParcelable<Parcelable>("category") as Category
            mCategoryId = category.id
            tv_poster_more_title.text = category.name
        }
        initRecycler()
    }

    private fun initRecycler() {
        mAdapter = HomePosterAdapter(mPosters)
        rv_poster_more_poster.layoutManager = CenterScrollGridLayoutManager(this, 3)
        rv_poster_more_poster.addItemDecoration(GridLayoutItemDecoration(
                DensityUtil.dp2px(20f), DensityUtil.dp2px(20f)))
        rv_poster_more_poster.adapter = mAdapter
    }

    override fun initEvent() {
        rv_poster_more_poster.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Fetch only after scrolling stops and the grid cannot scroll any further
                    // down.
                    RecyclerView.SCROLL_STATE_IDLE -> if (!rv_poster_more_poster.canScrollVertically(1)) {
                        if (!mIsLoading && mTotalPage >= 0 && mPage <= mTotalPage) {
                            getPoster()
                        }
                    }
                }
            }
        })
        mAdapter.addChildClickViewIds(R.id.cl_item_poster_focus)
        mAdapter.setOnItemClickListener { adapter, view, position -> }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.cl_item_poster_focus -> {
                    if (adapter.data[position] is PosterNode) {
                        // A device that is not bound gets the unbind dialog instead of the detail
                        // screen. Constant.IS_BIND is set by SplashActivity.jumpNext.
                        if (!Constant.IS_BIND) {
                            val dialog = UnbindDialog.newInstance()
                            dialog?.show(this@PosterMoreActivity.supportFragmentManager, "unbind")
                        } else {
                            val node = adapter.data[position] as PosterNode
                            val poster = node.poster
                            if (poster != null) {
                                PosterDetailActivity.start(
                                        this, poster.id, Poster.Type.NORMAL_POSTER.type)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initData() {
        getPoster()
    }

    private fun getPoster() {
        // Requests page mPage of mCategoryId off the main thread and handles the result on it.
        // mIsLoading is set on subscribe and cleared however the stream ends. A failed response or
        // one with no data leaves mPage and mTotalPage unchanged.
        CommonModel.instance.getCategoryPoster(mCategoryId, mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe { mIsLoading = true }
                .doFinally { mIsLoading = false }
                .subscribe(object : BaseSubscriber<BaseEntity<PosterListBean>>() {
                    override fun onNextWithCatchError(t: BaseEntity<PosterListBean>) {
                        super.onNextWithCatchError(t)
                        if (t.isSuccess) {
                            t.data?.let {
                                syncPoster(it.list, it.pager)
                            }
                        }
                    }
                })
    }

    // Merges one page into mPosters. For example, with 9 posters shown and 6 arriving on page 2,
    // size is 9 and count is 6, so only subList(9, 15) goes to addData.
    private fun syncPoster(list: List<Poster>?, pager: Pager) {
        if (mPage == 1) {
            mPosters.clear()
        }
        val size = mPosters.size
        val count = list?.size ?: 0
        list?.forEach { mPosters.add(PosterNode(it)) }
        if (mPage == 1) {
            mAdapter.setNewData(mPosters)
        } else {
            mAdapter.addData(mPosters.subList(size, size + count))
        }
        // Example: if the response is page 2 of 5 with more to come, mTotalPage becomes 5 and
        // mPage becomes 3, so the next bottom scroll passes the check 3 <= 5. A final page sets
        // mTotalPage to -1 and leaves mPage as it is, which stops further paging.
        mTotalPage = if (pager.isHaveMore) pager.page_count else -1
        if (pager.isHaveMore) {
            mPage = pager.page + 1
        }
    }
}
