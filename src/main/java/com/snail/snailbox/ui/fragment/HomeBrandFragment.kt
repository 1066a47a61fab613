/*
 * Shows brands in a two-column grid that loads page by page, and opens BrandMaterialActivity with
 * a brand's id and name when its item is clicked. initData requests page 1. The scroll listener
 * requests further pages when the list comes to rest at its bottom, and refreshData starts over
 * from page 1. getBrand and syncData share three fields with the scroll listener: mPage, the next
 * page to request; mTotalPage, the page limit; and mIsLoading, which prevents overlapping
 * requests.
 */
package com.snail.snailbox.ui.fragment

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.BrandBean
import com.snail.snailbox.bean.BrandListBean
import com.snail.snailbox.bean.Pager
import com.snail.snailbox.ui.activity.BrandMaterialActivity
import com.snail.snailbox.ui.adapter.HomeBrandAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.ui.custom.TvRecyclerView
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GridLayoutItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomeBrandFragment : BaseFragment() {

    private val mBrands = mutableListOf<BrandBean>()
    /**
     * This stays null until initRecycler runs, which is why refreshData and initEvent check it.
     */
    private var mAdapter: HomeBrandAdapter? = null
    private var mPage = 1
    /**
     * A value of -1 means either that no page has loaded yet or that the server reported no more
     * pages. Either way, the scroll listener will not request more.
     */
    private var mTotalPage = -1;
    /**
     * This is set when a request is subscribed and cleared in doFinally, so it also clears when a
     * request fails.
     */
    private var mIsLoading = false

    companion object {
        fun newInstance() = HomeBrandFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_home_hot
    }

    override fun initView() {
        initRecycler()
    }

    override fun initData() {
        getBrand()
    }

    private fun initRecycler() {
        mAdapter = HomeBrandAdapter(mBrands)
        requireView().findViewById<TvRecyclerView>(R.id.rv_home_brand).apply {
            // A span count of 2 lays the brands out in two columns.
            layoutManager = CenterScrollGridLayoutManager(_mActivity, 2)
            addItemDecoration(
                GridLayoutItemDecoration(
                    DensityUtil.dp2px(20f),
                    DensityUtil.dp2px(20f)
                )
            )
            adapter = mAdapter
        }
    }

    override fun initEvent() {
        // The focus container must be registered as a child click view, or the listener below will
        // not fire for it.
        mAdapter?.addChildClickViewIds(R.id.cl_item_brand_focus)
        mAdapter?.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.cl_item_brand_focus) {
                val intent = Intent(_mActivity, BrandMaterialActivity::class.java).apply {
                    // position indexes mBrands, which is the same list the adapter shows.
                    putExtra("id", mBrands[position].id)
                    putExtra("title", mBrands[position].name)
                }
                startActivity(intent)
            }
        }
        // Loads the next page once the list has settled at its bottom
        requireView().findViewById<TvRecyclerView>(R.id.rv_home_brand).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (!requireView().findViewById<TvRecyclerView>(R.id.rv_home_brand)
                                .canScrollVertically(1)
                        ) {
                            // Example: page 1 returns page_count 3 with more available. syncData
                            // then sets mTotalPage to 3 and mPage to 2, so reaching the bottom
                            // loads page 2. Once a response reports no more pages, mTotalPage
                            // becomes -1 and loading stops.
                            if (!mIsLoading && mTotalPage >= 0 && mPage <= mTotalPage) {
                                getBrand()
                            }
                        }
                    }
                }
            }
        })
    }

    fun refreshData() {
        if (requireView().findViewById<TvRecyclerView>(R.id.rv_home_brand) == null || mAdapter == null) {
            return
        }
        // Resetting to page 1 makes syncData clear the old brands before adding the new ones.
        mPage = 1
        getBrand()
    }

    private fun getBrand() {
        CommonModel.instance.getBrandList(mPage).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
            .doOnSubscribe { mIsLoading = true }
            .doFinally { mIsLoading = false }
            .subscribe(object : BaseSubscriber<BaseEntity<BrandListBean>>() {
                override fun onNextWithCatchError(t: BaseEntity<BrandListBean>) {
                    super.onNextWithCatchError(t)
                    // Null data changes no paging state, so the same page is requested again on
                    // the next scroll to the bottom.
                    t.data?.let {
                        syncData(it.list, it.pager)
                    }
                }
            })
    }

    private fun syncData(list: List<BrandBean>?, pager: Pager) {
        if (mPage == 1) {
            mBrands.clear()
            // Notifying the removal before inserting keeps the adapter's item positions consistent
            // with the range insert below.
            mAdapter?.notifyDataSetChanged()
        }
        val oldSize = mBrands.size
        val size = list?.size ?: 0
        list?.let {
            mBrands.addAll(it)
        }
        // Example: with 20 brands already loaded and 10 new ones, positions 20 to 29 are reported
        // as inserted. A null list reports an empty range.
        mAdapter?.notifyItemRangeInserted(oldSize, size)
        // Example: page 2 of 3 with more available sets mTotalPage to 3 and mPage to 3. When the
        // last page arrives without more, mTotalPage becomes -1 and mPage is left unchanged.
        mTotalPage = if (pager.isHaveMore) pager.page_count else -1
        if (pager.isHaveMore) {
            mPage = pager.page + 1
        }
    }
}
