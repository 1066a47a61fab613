/*
 * Shows poster categories in a one-column list beside a three-column poster grid that loads page
 * by page. initData fetches the categories, and a successful non-empty result selects the first
 * one. categoryClick cancels any running poster request, resets to page 1 and calls getPoster.
 * getPoster keeps its subscription in mPosterDisposable while it runs, and syncPoster replaces or
 * appends posters and updates mPage and mTotalPage. When the grid stops scrolling at its bottom,
 * the next page is requested only if no request is running and more pages remain.
 */
package com.snail.snailbox.ui.activity

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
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
import com.snail.snailbox.ui.adapter.PosterCategoryAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.ui.custom.TvRecyclerView
import com.snail.snailbox.ui.custom.UnbindDialog
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GridLayoutItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 全部海报分类列表
 */
class PosterCategoryActivity : BaseActivity() {

    /**
     * Id of the selected category, sent with mPage to getCategoryPoster. It stays 0 until a
     * category is selected.
     */
    private var mCategoryId = 0
    private val mCategory = mutableListOf<Category>()
    private lateinit var mCAdapter: PosterCategoryAdapter

    private val mPosters = mutableListOf<BaseNode>()
    private lateinit var mAdapter: HomePosterAdapter
    /**
     * Next page to request. categoryClick resets it to 1, and syncPoster advances it only when the
     * server reports more pages.
     */
    private var mPage = 1
    /**
     * Page count from the last pager while more pages remain, or -1 once a response has no more
     * pages, which stops loading on scroll.
     */
    private var mTotalPage = -1
    /**
     * Non-null only while a poster request is subscribed, because doOnSubscribe sets it and
     * doFinally clears it. It serves as the in-flight guard for loading on scroll.
     */
    private var mPosterDisposable: Disposable? = null

    override fun getContentViewId(): Int = R.layout.activity_poster_category

    override fun initView() {
        findViewById<AppCompatTextView>(R.id.tv_poster_category_title).text = "全部海报分类"
        initRecycler()
    }

    private fun initRecycler() {
        mCAdapter = PosterCategoryAdapter(mCategory)
        findViewById<TvRecyclerView>(R.id.rv_poster_category).apply {
            setCanFocusOutVertical(false)
            // A span count of 1 stacks the categories in a single vertical column.
            layoutManager = CenterScrollGridLayoutManager(
                this@PosterCategoryActivity,
                1,
            )
            adapter = mCAdapter
        }

        mAdapter = HomePosterAdapter(mPosters)
        findViewById<TvRecyclerView>(R.id.rv_poster_category_child).apply {
            setCanFocusOutVertical(false)
            layoutManager = CenterScrollGridLayoutManager(
                this@PosterCategoryActivity,
                POSTER_SPAN_COUNT,
            )
            addItemDecoration(
                GridLayoutItemDecoration(
                    DensityUtil.dp2px(20f),
                    DensityUtil.dp2px(20f),
                )
            )
            adapter = mAdapter
        }
    }

    override fun initEvent() {
        mCAdapter.run {
            addChildClickViewIds(R.id.tv_item_poster_categoey_name)
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.tv_item_poster_categoey_name) {
                    categoryClick(position)
                }
            }
        }

        mAdapter.run {
            addChildClickViewIds(R.id.cl_item_poster_focus)
            setOnItemClickListener { _, _, _ -> }
            setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.cl_item_poster_focus && adapter.data[position] is PosterNode) {
                    // On an unbound device a poster click shows the unbind dialog instead of
                    // opening the detail screen.
                    if (!Constant.IS_BIND) {
                        UnbindDialog.newInstance()
                            ?.show(supportFragmentManager, "unbind")
                        return@setOnItemChildClickListener
                    }
                    val poster = (adapter.data[position] as PosterNode).poster
                    poster?.apply {
                        PosterDetailActivity.start(
                            this@PosterCategoryActivity,
                            this.id,
                            Poster.Type.NORMAL_POSTER.type
                        )
                    }
                }
            }
        }

        findViewById<TvRecyclerView>(R.id.rv_poster_category).run {
            // Tells the category adapter whether its list currently lacks focus, updated on every
            // focus change.
            setFocusLostListener { _, _ -> mCAdapter.mIsLost = true }
            setGainFocusListener { _, _ -> mCAdapter.mIsLost = false }
        }

        findViewById<TvRecyclerView>(R.id.rv_poster_category_child).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {   //滑动停止
                    return
                }

                if (!findViewById<TvRecyclerView>(R.id.rv_poster_category_child).canScrollVertically(
                        1
                    )
                ) {//表示已经在底部，需要刷新加载更多
                    // For example, after page 2 of 5 mPage is 3 and mTotalPage is 5, so the
                    // request runs. After the last page mTotalPage is -1 and nothing loads.
                    if (mPosterDisposable == null && mTotalPage >= 0 && mPage <= mTotalPage) {
                        getPoster()
                    }
                }
            }
        })
    }

    override fun initData() {
        getCategory()
    }

    private fun categoryClick(position: Int) {
        // Disposing also runs doFinally, which clears mPosterDisposable, so a late response for
        // the previous category is not delivered into the new one.
        mPosterDisposable?.dispose()
        mPage = 1
        mCategoryId = mCategory[position].id
        getPoster()
    }

    private fun getCategory() {
        CommonModel.instance.getPosterCategory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<List<Category>>>() {
                override fun onNextWithCatchError(t: BaseEntity<List<Category>>) {
                    super.onNextWithCatchError(t)
                    if (t.isSuccess) {
                        t.data?.run {
                            this@PosterCategoryActivity.mCategory.clear()
                            this@PosterCategoryActivity.mCategory.addAll(this)
                            this@PosterCategoryActivity.mCAdapter.notifyDataSetChanged()
                            if (this@PosterCategoryActivity.mCategory.isNotEmpty()) {
                                // Selecting the first category loads its posters as soon as the
                                // category list arrives.
                                categoryClick(0)
                            }
                        }
                    }
                }
            })
    }

    private fun getPoster() {
        CommonModel.instance.getCategoryPoster(mCategoryId, mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .doOnSubscribe { mPosterDisposable = it }
            .doFinally { mPosterDisposable = null }
            .subscribe(object : BaseSubscriber<BaseEntity<PosterListBean>>() {
                override fun onNextWithCatchError(t: BaseEntity<PosterListBean>) {
                    super.onNextWithCatchError(t)
                    if (t.isSuccess) {
                        t.data?.run {
                            syncPoster(this.list, this.pager)
                        }
                    }
                }
            })
    }

    private fun syncPoster(list: List<Poster>?, pager: Pager) {
        // Page 1 replaces the grid, so posters from the previously selected category are dropped.
        if (mPage == 1) {
            mPosters.clear()
        }
        // Start index and size of this page inside mPosters. For example, with 9 posters present
        // and 6 arriving, addData receives the range 9 until 15.
        val oldPositionStart = mPosters.size
        val oldCount: Int = list?.size ?: 0
        list?.forEach {
            mPosters.add(PosterNode(it))
        }
        if (mPage == 1) {
            mAdapter.setNewData(mPosters)
        } else {
            mAdapter.addData(mPosters.subList(oldPositionStart, oldPositionStart + oldCount))
        }
        // When this response had no posters, the grid container blocks focus for its children.
        // Otherwise they may take focus.
        if (oldCount == 0) findViewById<FrameLayout>(R.id.fl_poster_category_child).descendantFocusability =
            ViewGroup.FOCUS_BLOCK_DESCENDANTS
        else findViewById<FrameLayout>(R.id.fl_poster_category_child).descendantFocusability =
            ViewGroup.FOCUS_AFTER_DESCENDANTS
        // When the pager reports no more pages, mPage keeps its value and mTotalPage of -1 blocks
        // further loads.
        mTotalPage = if (pager.isHaveMore) pager.page_count else -1
        if (pager.isHaveMore) {
            mPage = pager.page + 1
        }
    }

    companion object {
        private const val POSTER_SPAN_COUNT = 3
    }

}
