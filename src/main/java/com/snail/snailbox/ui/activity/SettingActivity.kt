/*
 * Settings screen that pairs a vertical list of five labels with five fragments sharing one
 * container. A label's position in mSettings matches its fragment's index in mFragments, so a tap
 * on the label at a position makes switchTab show the fragment at that index. initTabs either
 * creates and loads all five fragments or, when BoxManagerFragment is already present, looks up
 * the existing fragments again so the array refers to those that are actually attached. initEvent
 * uses mAdapter, so initRecycler must run first.
 */
package com.snail.snailbox.ui.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.snail.snailbox.R
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.ui.adapter.SettingAdapter
import com.snail.snailbox.ui.fragment.BoxAboutFragment
import com.snail.snailbox.ui.fragment.BoxManagerFragment
import com.snail.snailbox.ui.fragment.BoxNoticeFragment
import com.snail.snailbox.ui.fragment.BoxQandAFragment
import com.snail.snailbox.ui.fragment.BoxVersionFragment
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    // Slot indices into mFragments. Their order follows the labels in mSettings, so list position
    // N opens mFragments[N].
    private val SECOND = 1
    private val THIRD = 2
    private val FOURTH = 3
    private val FIFTH = 4
    private var FIRST = 0
    private var mCurrentIndex = FIRST
    // Five slots filled by initTabs and read by index in switchTab.
    private val mFragments = arrayOfNulls<BaseFragment>(5)
    private val mSettings = mutableListOf("盒子管理", "关于哆啦猫盒", "常见问题", "更新记录", "实时播报")
    private lateinit var mAdapter: SettingAdapter

    override fun getContentViewId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        initTabs()
        initRecycler()
    }

    private fun initTabs() {
        // If BoxManagerFragment is found, the fragments already exist from an earlier instance, so
        // they are fetched rather than created a second time.
        val fragment = findFragment(BoxManagerFragment::class.java)
        if (fragment == null) {
            mFragments[FIRST] = BoxManagerFragment.newInstance()
            mFragments[SECOND] = BoxAboutFragment.newInstance()
            mFragments[THIRD] = BoxQandAFragment.newInstance()
            mFragments[FOURTH] = BoxVersionFragment.newInstance()
            mFragments[FIFTH] = BoxNoticeFragment.newInstance()
            // mCurrentIndex is still FIRST at this point, so the manager fragment is the one
            // passed as selected.
            loadMultipleRootFragment(R.id.fl_setting_root, mCurrentIndex, mFragments[FIRST],
                    mFragments[SECOND], mFragments[THIRD], mFragments[FOURTH], mFragments[FIFTH])
        } else {
            mFragments[FIRST] = fragment
            mFragments[SECOND] = findFragment(BoxAboutFragment::class.java)
            mFragments[THIRD] = findFragment(BoxQandAFragment::class.java)
            mFragments[FOURTH] = findFragment(BoxVersionFragment::class.java)
            mFragments[FIFTH] = findFragment(BoxNoticeFragment::class.java)
        }
    }

    private fun initRecycler() {
        mAdapter = SettingAdapter(mSettings)
        rv_setting_item.setCanFocusOutVertical(false)
        rv_setting_item.layoutManager = LinearLayoutManager(this)
        rv_setting_item.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.transparent).sizeResId(R.dimen.dp_25).build())
        rv_setting_item.adapter = mAdapter
    }

    override fun initEvent() {
        mAdapter.addChildClickViewIds(R.id.tv_item_setting_name)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_item_setting_name -> {
                    switchTab(position)
                }
            }
        }
        // mIsLost tells the adapter whether the list has focus: it is set when focus is lost and
        // cleared when focus returns.
        rv_setting_item.setFocusLostListener { view, position -> mAdapter.mIsLost = true }
        rv_setting_item.setGainFocusListener { view, direction -> mAdapter.mIsLost = false }
    }

    // Example: a tap on the third label gives index 2, which shows mFragments[2], the
    // BoxQandAFragment.
    private fun switchTab(index: Int) {
        mCurrentIndex = index
        showHideFragment(mFragments[mCurrentIndex])
    }

    override fun initData() {}

}
