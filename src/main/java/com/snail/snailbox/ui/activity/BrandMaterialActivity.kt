/*
 * Shows a paged, three-column grid of brand material posters for the brand id passed in the
 * intent. The next page loads when the list is scrolled to its bottom. getBrandMaterial requests
 * page mPage, and syncData appends the result to mPosters, a list shared with the adapter.
 * syncData then advances mPage and records the page total. mIsLoading, mPage and mTotalPage
 * together decide whether another load may start. Tapping an item opens its poster detail when
 * Constant.IS_BIND is true, and shows UnbindDialog otherwise.
 */
package com.snail.snailbox.ui.activity

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.BrandMaterialBean
import com.snail.snailbox.bean.BrandMaterialListBean
import com.snail.snailbox.bean.Pager
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.ui.adapter.BrandMaterialAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.ui.custom.UnbindDialog
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GridLayoutItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_brand_material.*

class BrandMaterialActivity : BaseActivity() {

    private lateinit var mAdapter: BrandMaterialAdapter
    // The adapter is built on this exact list. syncData mutates it in place and notifies ranges,
    // so it must stay the same instance.
    private val mPosters = mutableListOf<BrandMaterialBean>()
    // The next page to request, starting at 1. A response handled while it is 1 clears the list
    // before adding.
    private var mPage = 1
    // -1 means either that no page has arrived yet or that there are no more pages. While it is
    // negative, scroll loading stops.
    private var mTotalPage = -1
    // Set when a request subscribes and cleared when it ends, so reaching the bottom during a
    // request does not start a second one.
    private var mIsLoading = false
    // Stays 0 when the intent carries no id extra.
    private var mBrandId = 0


    override fun getContentViewId(): Int {
        return R.layout.activity_brand_material
    }

    override fun initView() {
        intent?.let {
            mBrandId = it.getIntExtra("id", 0)
            findViewById<AppCompatTextView>(R.id.tv_brand_material_title).text = it.getStringExtra("title")
        }
        initRecycler()
    }

    private fun initRecycler() {
        mAdapter = BrandMaterialAdapter(mPosters)
        rv_brand_material.layoutManager = CenterScrollGridLayoutManager(this, 3)
        rv_brand_material.addItemDecoration(GridLayoutItemDecoration(DensityUtil.dp2px(20F), DensityUtil.dp2px(20F)))
        rv_brand_material.adapter = mAdapter
    }

    override fun initEvent() {
        mAdapter.addChildClickViewIds(R.id.cl_item_brand_focus)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.cl_item_brand_focus -> {
                    // 未绑定时只提示绑定
                    if (!Constant.IS_BIND) {
                        UnbindDialog.newInstance()?.show(supportFragmentManager, "unbind")
                        return@setOnItemChildClickListener
                    }
                    // position indexes mPosters directly, because the adapter displays that same
                    // list.
                    val bean = mPosters[position]
                    PosterDetailActivity.start(this, bean.id, Poster.Type.MATERIAL_POSTER.type)
                }
            }
        }
        rv_brand_material.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // 判断是否滑动到底部
                        if (!rv_brand_material.canScrollVertically(1)) {
                            // Example: page 1 returns page=1 and page_count=3 with more pages,
                            // giving mPage=2 and mTotalPage=3, so the load proceeds. A later
                            // page=3 still marked as having more sets mPage=4, which is greater
                            // than 3 and stops loading. A page with no more sets mTotalPage to -1.
                            if (mIsLoading || mTotalPage < 0 || mPage > mTotalPage) {
                                return
                            }
                            getBrandMaterial()
                        }
                    }
                }
            }
        })
    }

    override fun initData() {
        getBrandMaterial()
    }

    /**
     * 获取品牌物料列表
     */
    private fun getBrandMaterial() {
        CommonModel.instance.getBrandPosterList(mBrandId, mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe { mIsLoading = true }
                .doFinally { mIsLoading = false }
                .subscribe(object : BaseSubscriber<BaseEntity<BrandMaterialListBean>>() {
                    override fun onNextWithCatchError(t: BaseEntity<BrandMaterialListBean>) {
                        super.onNextWithCatchError(t)
                        // Null data leaves the list and the paging state unchanged, so the next
                        // bottom scroll asks for the same page again.
                        t.data?.let {
                            syncData(it.list, it.pager)
                        }
                    }
                })
    }

    private fun syncData(list: MutableList<BrandMaterialBean>?, pager: Pager) {
        if (mPage == 1) {
            mPosters.clear()
        }
        // start is read after any clear, and count is 0 for a null list, so the notification
        // covers only the appended rows. For example, 12 existing items plus 12 new ones notify an
        // insert at 12 with a count of 12.
        val start = mPosters.size
        val count = list?.size ?: 0
        list?.let {
            mPosters.addAll(list)
        }
        mAdapter.notifyItemRangeInserted(start, count)
        // Keeping -1 when the server reports no more pages makes the scroll check return early
        // from then on.
        mTotalPage = if (pager.isHaveMore) pager.page_count else -1
        if (pager.isHaveMore) {
            // The next page is taken from the server's page number plus one, not from a local
            // counter.
            mPage = pager.page + 1
        }
    }


}
