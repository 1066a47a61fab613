/*
 * Two-pane screen: a vertical list of group titles on the left and a two-column grid of those
 * groups on the right. initView builds mNodes as one title node per group holding its child items.
 * Clicking the left title at position i scrolls the grid so that group's title node sits at the
 * top, and any grid item opens PosterDetailPlayActivity.
 */
package com.snail.snailbox.ui.activity

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.node.BaseNode
import com.snail.snailbox.R
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.bean.LinkageNode
import com.snail.snailbox.bean.LinkageTitleNode
import com.snail.snailbox.ui.adapter.LeftPointItemAdapter
import com.snail.snailbox.ui.adapter.LinkageAdapter
import kotlinx.android.synthetic.main.activity_linkage.*

/**
 * 联动：左侧分组，右侧内容随之滚动
 */
class LinkageActivity : BaseActivity() {

    private val mTitles = mutableListOf("手机投屏", "多屏联动")
    private val mNodes = mutableListOf<BaseNode>()
    private lateinit var mLeftAdapter: LeftPointItemAdapter
    private lateinit var mAdapter: LinkageAdapter

    override fun getContentViewId(): Int = R.layout.activity_linkage

    override fun initView() {
        mNodes.add(LinkageTitleNode(mTitles[0], mutableListOf<BaseNode>(
            LinkageNode(R.drawable.bk_default, "海报投屏"), LinkageNode(R.drawable.bk_default, "视频投屏"))))
        mNodes.add(LinkageTitleNode(mTitles[1], mutableListOf<BaseNode>(
            LinkageNode(R.drawable.bk_default, "同步播放"), LinkageNode(R.drawable.bk_default, "分屏播放"))))
        mLeftAdapter = LeftPointItemAdapter(mTitles)
        rv_linkage_left.setCanFocusOutVertical(false)
        rv_linkage_left.layoutManager = LinearLayoutManager(this)
        rv_linkage_left.adapter = mLeftAdapter
        mAdapter = LinkageAdapter(mNodes)
        rv_linkage.layoutManager = GridLayoutManager(this, 2)
        rv_linkage.adapter = mAdapter
    }

    override fun initEvent() {
        mLeftAdapter.addChildClickViewIds(R.id.tv_item_left_point_content)
        // Relies on mTitles and mNodes being in the same order, so left position i is group i;
        // indexOf then finds that title node in the adapter's flattened data, which also counts
        // the child rows before it, and offset 0 puts it at the top.
        mLeftAdapter.setOnItemChildClickListener { _, _, position ->
            val title = mNodes[position]
            (rv_linkage.layoutManager as GridLayoutManager)
                .scrollToPositionWithOffset(mAdapter.data.indexOf(title), 0)
        }
        // 联动内容以示例模板演示
        mAdapter.setOnItemClickListener { _, _, _ -> startActivity(Intent(this, PosterDetailPlayActivity::class.java)) }
    }

    override fun initData() {}
}
