/*
 * Shows one poster, fetched by the id and type in the intent extras, lets the user toggle whether
 * it is collected, and opens a player screen for it. initView reads the extras and initData
 * fetches the detail. Each successful fetch stores the poster in mPoster and refreshes the name,
 * collection label and picture. Both buttons go through onClick. Until the first fetch succeeds
 * mPoster is null, so the play button does nothing and the collection toggle returns early. A
 * successful toggle shows a toast and fetches the detail again, so the label follows the server's
 * state.
 */
package com.snail.snailbox.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.snail.snailbox.R
import com.snail.snailbox.api.model.CommonModel
import com.snail.snailbox.base.BaseActivity
import com.snail.snailbox.base.BaseEntity
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.util.FrescoLoader
import com.snail.snailbox.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_poster_detail.*

/**
 * 海报详情：收藏、播放
 */
class PosterDetailActivity : BaseActivity() {

    // Both default to 0 when the intent lacks the extra, and both are sent unchanged with the
    // detail request and the collection request.
    private var mId = 0
    private var mType = 0
    private var mPoster: Poster? = null

    companion object {
        /**
         * Writes the id and type under the same "id" and "type" keys that initView reads back.
         */
        fun start(context: Context, id: Int, type: Int) {
            val intent = Intent(context, PosterDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    override fun getContentViewId(): Int = R.layout.activity_poster_detail

    override fun initView() {
        mId = intent.getIntExtra("id", 0)
        mType = intent.getIntExtra("type", 0)
    }

    override fun initEvent() {
        tv_poster_detail_play.setOnClickListener(this)
        tv_poster_detail_col.setOnClickListener(this)
    }

    override fun initData() {
        getPosterDetail()
    }

    // A failed response, or one with null data, leaves the current view and mPoster as they were.
    private fun getPosterDetail() {
        CommonModel.instance.getPosterDetail(mId, mType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<Poster>>() {
                override fun onNextWithCatchError(t: BaseEntity<Poster>) {
                    super.onNextWithCatchError(t)
                    if (t.isSuccess) {
                        t.data?.let { syncPoster(it) }
                    }
                }
            })
    }

    private fun syncPoster(poster: Poster) {
        mPoster = poster
        tv_poster_detail_name.text = poster.name
        tv_poster_detail_col.text = if (poster.is_collection == 1) "已收藏" else "收藏"
        FrescoLoader.instance.loadNetImage(iv_poster_detail_picture, poster.picture)
        // Focus returns to the play button after every refresh, including the refresh that follows
        // a collection toggle.
        tv_poster_detail_play.requestFocus()
    }

    private fun posterAction() {
        val poster = mPoster ?: return
        // Asks for the opposite of the current state: a poster with is_collection 1 sends status
        // 0, and any other value sends 1.
        val status = if (poster.is_collection == 1) 0 else 1
        CommonModel.instance.posterAction(mType, mId, status, poster.log_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe(object : BaseSubscriber<BaseEntity<Any>>() {
                override fun onNextWithCatchError(t: BaseEntity<Any>) {
                    super.onNextWithCatchError(t)
                    if (t.isSuccess) {
                        ToastUtils.showSingleToast(if (status == 1) "收藏成功" else "已取消收藏")
                        // Refetching instead of flipping is_collection locally keeps mPoster and
                        // the label in step with what the server stored.
                        getPosterDetail()
                    }
                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The whole Poster goes in as the "poster" extra, so Poster has to be Parcelable or
            // Serializable for putExtra to accept it.
            R.id.tv_poster_detail_play -> mPoster?.let {
                startActivity(Intent(this, PosterDetailPlayActivity::class.java).putExtra("poster", it))
            }
            R.id.tv_poster_detail_col -> posterAction()
        }
    }
}
