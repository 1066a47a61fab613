/*
 * Shows a preloading screen whose only data step, run from initData, fetches shop info and writes
 * the store name into a text view. The request runs on the io scheduler and its result is
 * delivered on the main thread, which the view update needs. The subscription is composed with
 * bindToLifecycle from BaseFragment.
 */
package com.snail.snailbox.ui.fragment

import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView

import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.ShopBean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PreloadingFragment() : BaseFragment(){

    override fun getContentViewId(): Int {
        return R.layout.fragment_preloading
    }

    override fun initView() {

    }

    override fun initData() {
        getShopInfo()
    }

    override fun initEvent() {
    }

    companion object {
        /**
         * Attaches an empty Bundle, so arguments is non-null but carries no keys.
         */
        fun newInstance(): PreloadingFragment{
            val args = Bundle()
            val fragment = PreloadingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun getShopInfo() {
        CommonModel.instance.getShopInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<ShopBean>>() {

                    override fun onNextWithCatchError(t: BaseEntity<ShopBean>) {
                        super.onNextWithCatchError(t)

                        // Only a successful response with non-null data changes the text; failures
                        // and null data leave it as it is.
                        if (t.isSuccess) {
                            t.data?.let {
                                // view!! throws if the fragment's view has been destroyed before
                                // the response arrives.
                                this@PreloadingFragment.view!!.findViewById<AppCompatTextView>(R.id.tv_preloading_shop_name).text=it.store_name
                            }

                        }

                    }


                })
    }
}
