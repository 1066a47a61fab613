/*
 * Home screen with a horizontal tab strip over five root fragments held in one container. initView
 * either creates the five fragments and loads them with the first one shown, or, when the fragment
 * manager already holds them after a restore, looks up the existing instances, so the array maps
 * each tab index to its fragment either way. Tab clicks go through switchTab, which shows the
 * chosen fragment and asks it to refresh. The activity also starts two background services from
 * initData, stops them in onDestroy, and reposts every key press on EventBus.
 */
package com.snail.snailbox.ui.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.snail.snailbox.R
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.event.KeyDownEvent
import com.snail.snailbox.service.HeartbeatService
import com.snail.snailbox.service.LocationService
import com.snail.snailbox.ui.adapter.HomeTabAdapter
import com.snail.snailbox.ui.fragment.HomeBrandFragment
import com.snail.snailbox.ui.fragment.HomeLibraryFragment
import com.snail.snailbox.ui.fragment.HomeOwnFragment
import com.snail.snailbox.ui.fragment.HomeRecommendFragment
import com.snail.snailbox.ui.fragment.HomeStoreFragment
import kotlinx.android.synthetic.main.activity_home.*
import org.greenrobot.eventbus.EventBus

/**
 * 首页：顶部tab切换五个页面
 */
class HomeActivity : BaseActivity() {

    /**
     * Order matters: position i in this list is fragment i in mFragments.
     */
    private val mTabs = mutableListOf("推荐", "海报", "我的", "品牌", "门店")
    private val mFragments = arrayOfNulls<BaseFragment>(5)
    private var mCurrentIndex = 0
    private lateinit var mTabAdapter: HomeTabAdapter

    override fun getContentViewId(): Int {
        return R.layout.activity_home
    }

    override fun initView() {
        // If the recommend fragment is found, the fragment manager kept the whole set across
        // recreation, so the existing instances are reused rather than loaded a second time on top
        // of the restored ones.
        val fragment = findFragment(HomeRecommendFragment::class.java)
        if (fragment == null) {
            mFragments[0] = HomeRecommendFragment.newInstance()
            mFragments[1] = HomeLibraryFragment.newInstance()
            mFragments[2] = HomeOwnFragment.newInstance()
            mFragments[3] = HomeBrandFragment.newInstance()
            mFragments[4] = HomeStoreFragment.newInstance()
            loadMultipleRootFragment(R.id.fl_home_root, mCurrentIndex, mFragments[0],
                    mFragments[1], mFragments[2], mFragments[3], mFragments[4])
        } else {
            mFragments[0] = fragment
            mFragments[1] = findFragment(HomeLibraryFragment::class.java)
            mFragments[2] = findFragment(HomeOwnFragment::class.java)
            mFragments[3] = findFragment(HomeBrandFragment::class.java)
            mFragments[4] = findFragment(HomeStoreFragment::class.java)
        }
        mTabAdapter = HomeTabAdapter(mTabs)
        // Tells the adapter which tab to mark as selected at first, matching the fragment loaded
        // above.
        mTabAdapter.mInitIndex = mCurrentIndex
        rv_home_tab.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_home_tab.adapter = mTabAdapter
    }

    override fun initEvent() {
        mTabAdapter.addChildClickViewIds(R.id.tv_item_home_tab_name)
        mTabAdapter.setOnItemChildClickListener { _, _, position -> switchTab(position) }
        bl_home_tab.setFocusLostListener { _, _ -> mTabAdapter.mIsLost = true }
        bl_home_tab.setGainFocusListener { _, _ -> mTabAdapter.mIsLost = false }
        tv_home_category.setOnClickListener(this)
        tv_home_setting.setOnClickListener(this)
    }

    override fun initData() {
        startService(Intent(this, HeartbeatService::class.java))
        startService(Intent(this, LocationService::class.java))
    }

    private fun switchTab(index: Int) {
        // A click on the current tab does nothing, so its fragment is not refreshed again.
        if (index == mCurrentIndex) return
        mCurrentIndex = index
        showHideFragment(mFragments[index])
        // The store fragment at index 4 has no case here, so switching to it only shows it.
        when (val fragment = mFragments[index]) {
            is HomeRecommendFragment -> fragment.refreshData()
            is HomeLibraryFragment -> fragment.refreshData()
            is HomeOwnFragment -> fragment.checkBind()
            is HomeBrandFragment -> fragment.refreshData()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_home_category -> startActivity(Intent(this, PosterCategoryActivity::class.java))
            R.id.tv_home_setting -> startActivity(Intent(this, SettingActivity::class.java))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Posts first and still returns the superclass result, so subscribers see every key but
        // cannot consume it here.
        EventBus.getDefault().post(KeyDownEvent(keyCode, event))
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopService(Intent(this, HeartbeatService::class.java))
        stopService(Intent(this, LocationService::class.java))
    }
}
