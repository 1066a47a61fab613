/*
 * Splash screen that shows a stored ad image if there is one. On each emission of IntervalUtil's
 * interval(5000) stream, it asks the server whether the device is bound and then opens
 * HomeActivity. jumpNext stores the answer in Constant.IS_BIND, which PosterMoreActivity reads,
 * and finishes this activity. If the request errors, a locally stored uuid decides the answer
 * instead.
 */
package com.snail.snailbox.ui.activity

import android.content.Intent
import android.text.TextUtils
import com.snail.snailbox.R
import com.snail.snailbox.SnailAppliction
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.GlideApp
import com.snail.snailbox.util.IntervalUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {}

    override fun initEvent() {}

    override fun initData() {
        val ad = SnailAppliction.instance.getAd()
        if (!TextUtils.isEmpty(ad)) {
            // A second request for the ad URL with a query suffix serves as the thumbnail until
            // the full image arrives. bk_splash is shown while loading and if loading fails.
            GlideApp.with(this)
                    .load(ad)
                    .thumbnail(GlideApp.with(this).load("$ad?imageView2/3/w/980/h/540/q/10")
                            .centerCrop())
                    .placeholder(R.drawable.bk_splash)
                    .error(R.drawable.bk_splash)
                    .centerCrop()
                    .into(iv_splash_ad)
        }
        IntervalUtil.getInstance().interval(5000)
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<Long>() {
                    override fun onNextWithCatchError(t: Long) {
                        super.onNextWithCatchError(t)
                        isBind()
                    }
                })
    }

    private fun isBind() {
        CommonModel.instance.getIsBind()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<BaseEntity<Int>>() {
                    override fun onNextWithCatchError(t: BaseEntity<Int>) {
                        // A response that is not a success counts as unbound, and its data is
                        // ignored.
                        if (t.isSuccess) {
                            jumpNext(t.data)
                        } else {
                            jumpNext(0)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        checkLocalJump()
                    }
                })
    }

    private fun checkLocalJump() {
        // Offline fallback: a nonzero stored uuid counts as bound, and 0 or a missing value counts
        // as unbound.
        val uuid = SnailAppliction.sp.getInt("uuid", 0)
        if (uuid != 0) {
            jumpNext(1)
        } else {
            jumpNext(0)
        }
    }

    private fun jumpNext(data: Int?) {
        // Only exactly 1 marks the device as bound; null, 0 or 2 all give false.
        Constant.IS_BIND = data != null && data == 1
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }
}
