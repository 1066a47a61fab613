/*
 * Home store page that only inflates its layout. Its view, event and data hooks are empty, and
 * newInstance builds it with an empty arguments bundle.
 */
package com.snail.snailbox.ui.fragment

import android.os.Bundle
import com.snail.snailbox.R
import com.snail.snailbox.base.BaseFragment

class HomeStoreFragment : BaseFragment() {

    override fun getContentViewId(): Int = R.layout.fragment_home_stroe

    override fun initView() {

    }

    override fun initEvent() {
    }

    override fun initData() {
    }

    companion object {
        fun newInstance(): HomeStoreFragment {
            val args = Bundle()
            val fragment = HomeStoreFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
