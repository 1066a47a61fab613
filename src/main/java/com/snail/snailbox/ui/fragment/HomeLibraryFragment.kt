/*
 * Shows a home screen of poster categories in a three-column grid, with a header that holds a
 * banner carousel and three clickable tiles. refreshData resets paging to page 1 and starts two
 * independent requests. The banner response fills the header carousel. The poster response is
 * flattened into title nodes, each holding up to five poster nodes and an optional "more" node.
 * The paging fields are shared between the scroll listener and the poster callback, and the next
 * page is requested only when the list cannot scroll further down and no request is running. Child
 * clicks on items open either the category's full list or, on a bound device, the poster detail
 * screen.
 */
package com.snail.snailbox.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.Banner
import com.snail.snailbox.bean.BannerBean
import com.snail.snailbox.bean.Category
import com.snail.snailbox.bean.Pager
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.bean.PosterAllBean
import com.snail.snailbox.bean.PosterMoreNode
import com.snail.snailbox.bean.PosterNode
import com.snail.snailbox.bean.PosterTitleNode
import com.snail.snailbox.ui.activity.LinkageActivity
import com.snail.snailbox.ui.activity.PosterDetailActivity
import com.snail.snailbox.ui.activity.PosterMoreActivity
import com.snail.snailbox.ui.adapter.HomePosterAdapter
import com.snail.snailbox.ui.adapter.SnailBannerAdapter
import com.snail.snailbox.ui.custom.CenterScrollGridLayoutManager
import com.snail.snailbox.ui.custom.ImgConstraintLayout
import com.snail.snailbox.ui.custom.TvRecyclerView
import com.snail.snailbox.ui.custom.UnbindDialog
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GridLayoutItemDecoration
import com.snail.snailbox.util.ToastUtils
import com.youth.banner.Banner as YouthBanner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_home_library.*
import kotlinx.android.synthetic.main.header_home_library.view.*

/**
 * 首页-海报
 */
class HomeLibraryFragment : BaseFragment(), View.OnClickListener {

    // Created in initRecycler; refreshData returns early while this is null, so data is loaded
    // only after initView has run.
    private var mAdapter: HomePosterAdapter? = null

    // Inflated without a parent and added as the adapter header; syncBanner and onStop look up the
    // banner inside it by id.
    private var mHeader: View? = null

    // Backing list shared with the adapter; it holds only PosterTitleNode entries, each carrying
    // its own poster and "more" child nodes.
    private val mPosters: MutableList<BaseNode> = mutableListOf()

    // Page to request next; refreshData resets it to 1, and syncPoster advances it only when the
    // pager reports more pages.
    private var mPage = 1

    // Last page number while more pages exist, otherwise -1, which makes the scroll listener's
    // check fail; it stays -1 until the first poster response arrives.
    private var mTotalPage = -1
    // Set on subscribe and cleared in doFinally, so idle events at the bottom of the list during a
    // request cannot start a second one.
    private var mIsLoading = false

    override fun getContentViewId(): Int {
        return R.layout.fragment_home_library
    }

    override fun initView() {
        initRecycler()
    }

    private fun initRecycler() {
        mAdapter = HomePosterAdapter(mPosters)
        rv_home_library_poster.setCanFocusOutHorizontal(false)
        rv_home_library_poster.layoutManager = CenterScrollGridLayoutManager(_mActivity

            , 3)
        rv_home_library_poster.addItemDecoration(
            GridLayoutItemDecoration(
                DensityUtil.dp2px(20f)
                , DensityUtil.dp2px(20f)
            )
        )
        rv_home_library_poster.adapter = mAdapter
        //添加头部
        mHeader = LayoutInflater.from(_mActivity)
            .inflate(R.layout.header_home_library, null)
        mHeader?.let {
            mAdapter?.addHeaderView(it)
            // Lets the header's children draw into the header layout's padding instead of being
            // clipped at it.
            mAdapter?.headerLayout?.clipToPadding = false
            // All three header tiles are routed to this fragment's onClick.
            it.cl_header_home_library.setOnClickListener(this)
            it.cl_header_home_linkage.setOnClickListener(this)
            it.cl_header_home_video.setOnClickListener(this)
        }
    }

    override fun initEvent() {
        rv_home_library_poster.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView
                , newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    //    当屏幕停止滚动时，加载下一页
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        //不能继续向下滚动
                        if (!rv_home_library_poster.canScrollVertically(1))
                        {
                            // Example: a page-1 response with page 1, page_count 3 and more pages
                            // leaves mPage 2 and mTotalPage 3, so reaching the bottom loads page
                            // 2; once a response reports no more pages, mTotalPage becomes -1 and
                            // no further load starts.
                            if (!mIsLoading && mTotalPage >= 0 && mPage <= mTotalPage) {
                                getPoster()
                            }
                        }
                    }
                }
            }
        })
        // Child clicks are delivered to the listener below only for view ids registered here.
        mAdapter?.addChildClickViewIds(
            R.id.iv_item_poster_more_focus
            , R.id.cl_item_poster_focus
        )
        mAdapter?.setOnItemClickListener { adapter, view, position ->
        }
        mAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>
                , view: View
                , position: Int
            ) {
                if (view.id == R.id.iv_item_poster_more_focus) {
                    // The "more" view id is only acted on when the clicked entry is a
                    // PosterMoreNode; any other type is ignored.
                    if (adapter.data[position] !is PosterMoreNode) {
                        return
                    }
                    val posterMoreNode = adapter.data[position] as PosterMoreNode
                    val intent = Intent(_mActivity, PosterMoreActivity::class.java)
                    intent.putExtra(
                        "category", posterMoreNode.category
                    )
                    startActivity(intent)
                }
                if (view.id == R.id.cl_item_poster_focus) {
                    if (adapter.data[position] !is PosterNode) {
                        return
                    }
                    // On an unbound device the dialog is shown instead of the detail screen, and
                    // nothing else happens.
                    if (!Constant.IS_BIND) {
                        val dialog = UnbindDialog.newInstance()
                        dialog?.show(
                            _mActivity.supportFragmentManager
                            , "unbind"
                        )
                        return
                    }
                    val poster =
                        (adapter.data[position] as PosterNode).poster
                    poster?.let {
                        PosterDetailActivity.start(_mActivity, it.id, Poster.Type.NORMAL_POSTER.type)
                    }
                }
            }
        })
    }

    override fun initData() {
        refreshData()
    }

    fun refreshData() {
        // refreshData is public and can be called before the view or the adapter exists; in that
        // case it loads nothing.
        if (rv_home_library_poster == null
            || mAdapter == null
        ) {
            return
        }
        // Resetting to page 1 makes syncPoster clear the list and replace the adapter data instead
        // of appending to it.
        mPage = 1
        getPoster()
        getBanner()
    }

    /**
     * 获取Banner数据
     */
    private fun getBanner() {
        CommonModel.instance
            .getBanner("tv_box")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<List<Banner>>>() {
                override fun onNextWithCatchError(t: BaseEntity<List<Banner>>) {
                    super.onNextWithCatchError(t)
                    if (t.isSuccess) {
                        t.data?.run {
                            syncBanner(
                                this
                            )
                        }
                    }
                }
            })
    }

    /**
     * 同步Banner数据
     */
    private fun syncBanner(bannerList: List<Banner>) {
        // Each Banner is wrapped one-to-one in a BannerBean for the carousel adapter.
        var bannerBeanList = mutableListOf<BannerBean>()

        for (item in bannerList) {
            bannerBeanList.add(BannerBean(data = item))
        }
        mHeader?.apply {
            val banner = findViewById<YouthBanner<Any, SnailBannerAdapter>>(R.id.banner_header_home_library)
            banner?.apply {
                // A new adapter is set on every refresh, so the carousel always shows only the
                // latest banner list.
                setAdapter(SnailBannerAdapter(bannerBeanList, _mActivity))
                // Each slide stays for 10000 ms before the carousel advances.
                setLoopTime(10000)
                start()
            }
        }
    }

    /**
     * 获取海报数据
     */
    private fun getPoster() {
        CommonModel.instance
            .getAllPosterList(mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .doOnSubscribe { mIsLoading = true }
            .doFinally { mIsLoading = false }
            .subscribe(object : BaseSubscriber<BaseEntity<PosterAllBean>>() {
                override fun onNextWithCatchError(t: BaseEntity<PosterAllBean>) {
                    super.onNextWithCatchError(t)
                    if (t.isSuccess) {
                        t.data?.run {
                            syncPoster(
                                this.list
                                , this.pager
                            )
                        }
                    }
                }
            })
    }

    /**
     * 同步海报数据
     */
    private fun syncPoster(categorys: List<Category>?, pager: Pager) {
        // Only a page-1 response discards the existing nodes, so a refresh replaces the list while
        // later pages extend it.
        if (mPage == 1) {
            mPosters.clear()
        }
        //老数据
        val oldLength = mPosters.size
        // 新数据
        val length = categorys?.size ?: 0
        categorys?.let {
            for (item in it) {
                // A category with no posters produces no node at all, not even a title.
                if (item.posters.isEmpty()) {
                    continue
                }
                val posterTitleNode = PosterTitleNode(
                    item.name, item, mutableListOf()
                )
                val posterNodes = mutableListOf<BaseNode>()
                val posters = item.posters
                // Example: 8 posters give five PosterNodes and then a PosterMoreNode; exactly 5
                // posters end the loop before index 5, so no "more" node is added.
                for ((i, poster) in posters.withIndex()) {
                    if (i == 5) {
                        posterNodes.add(PosterMoreNode(item))
                        break
                    }
                    posterNodes.add(PosterNode(poster))
                }
                posterTitleNode.posters?.addAll(posterNodes)
                mPosters.add(posterTitleNode)
            }
        }

        // Page 1 hands the adapter the whole list; later pages append only the new slice, e.g.
        // oldLength 4 with two categories added gives subList(4, 6).
        if (mPage == 1) {
            mAdapter?.setNewData(mPosters)
        } else {
            // 插入到oldLength开始位置，length个数的元素
            mAdapter?.addData(mPosters.subList(oldLength, mPosters.size))
        }

        // page_count is kept only while the pager reports more pages, so the scroll check is
        // blocked on the last page.
        mTotalPage = if (pager.isHaveMore) pager.page_count else -1

        if (pager.isHaveMore) {
            // The next page is derived from the page the server returned, not from the local
            // counter; without more pages mPage is left unchanged.
            mPage = pager.page + 1
        }
    }

    /**
     * banner、联动、视频点击事件
     */
    override fun onClick(v: View?) {
        // Only the linkage tile opens a screen; the banner and video tiles just show a single
        // toast.
        when (v?.id) {
            R.id.cl_header_home_library -> {
                ToastUtils.showSingleToast("Banner图仅支持展示")
            }
            R.id.cl_header_home_linkage -> {
                startActivity(Intent(_mActivity, LinkageActivity::class.java))
            }
            R.id.cl_header_home_video -> {
                ToastUtils.showSingleToast("暂未开放")
            }
        }
    }

    // Stops the banner's automatic paging while the fragment is stopped; in this code it starts
    // again only when syncBanner runs on the next refresh.
    override fun onStop() {
        super.onStop()
        mHeader?.apply {
            val banner = findViewById<YouthBanner<*, *>>(R.id.banner_header_home_library)
            banner?.stop()
        }
    }

    companion object {
        /**
         * Attaches an empty Bundle, so the fragment reads no arguments of its own.
         */
        fun newInstance(): HomeLibraryFragment {
            val homeFragment = HomeLibraryFragment()
            val args = Bundle()
            homeFragment.arguments = args
            return homeFragment
        }
    }
}
