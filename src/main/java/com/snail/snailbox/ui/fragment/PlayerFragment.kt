/*
 * Shows one poster full screen, either as a looping-capable video (type 3) played through
 * AliPlayer with a disk cache, or as a picture loaded through Fresco into a background and a
 * template view. Image and text boxes from the poster's JSON position are placed over the poster
 * as percentages of the template's design size, so they scale with the screen. Text boxes wait for
 * fonts: missing font files are fetched as one Aria download group, and its complete or fail
 * callback builds the text views. When the view is destroyed, the viewing time is reported and the
 * player is released, while the Aria registration made in initView is undone in onDestroy.
 */
package com.snail.snailbox.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.source.UrlSource
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.task.DownloadGroupTask
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.google.gson.Gson
import com.snail.snailbox.R
import com.snail.snailbox.api.model.AnalysisModel
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.Poster
import com.snail.snailbox.bean.PosterPositionBean
import com.snail.snailbox.ui.activity.PlayActivity
import com.snail.snailbox.util.Arith
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DateUtils
import com.snail.snailbox.util.DefaultUtil
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.FileUtils
import com.snail.snailbox.util.FrescoLoader
import com.snail.snailbox.util.GlideApp
import com.snail.snailbox.util.IntervalUtil
import com.snail.snailbox.util.ScreenUtils
import com.snail.snailbox.util.ToastUtils
import com.snail.snailbox.util.TypefaceHelper
import com.snail.snailbox.util.postInto
import jp.wasabeef.blurry.Blurry
import kotlinx.android.synthetic.main.fragment_play.*

/**
 * 播放页面
 */
class PlayerFragment : BaseFragment() {

    // Poster read from the arguments; when absent, initData returns early, nothing is shown and no
    // statistics are sent on destroy.
    private var mPoster: Poster? = null

    // Assigned in initData before any box is built; when the JSON cannot be parsed it holds an
    // empty bean.
    private lateinit var mPosition: PosterPositionBean

    // Created lazily in playVideo and released in onDestroyView.
    private var aliyunVodPlayer: AliPlayer? = null

    // Directory where downloaded fonts are saved and where initWordBox looks them up by font name
    // plus ".TTF".
    private val fontPath = Constant.SD_PATH + Constant.FONT_PATH

    // Template design width and height from the position bean, used as denominators for every
    // box's percent size and bias.
    private var mBkWidth = 0

    private var mBkHeight = 0

    private var mScreenWidth = 0

    // Screen width divided by template width, e.g. screen 1080 and template 540 give 2.0; it
    // scales font size and line height from template units to screen pixels.
    private var mScale = 0.0

    // Views keyed by their index in the position bean's lists.
    private var mImgBoxs: SparseArray<ImageView>? = null

    private var mWordBoxs: SparseArray<TextView>? = null

    // Parallel lists: the URL at index i is saved under the file name at index i when the group
    // download runs.
    private var mFonts: MutableList<String> = ArrayList()

    private var mFontNames: MutableList<String> = ArrayList()

    // Second timestamp taken in initView; onDestroyView subtracts it to get the viewing duration.
    private var mPlayBeginTime: Long = 0

    private val videoCachePath = Constant.SD_PATH + Constant.VIDEO_PATH

    override fun getContentViewId(): Int {
        return R.layout.fragment_play
    }

    override fun initView() {
        mPlayBeginTime = DateUtils.NowSecondStamp()
        mScreenWidth = ScreenUtils.getScreen_w(context)
        // Registers this fragment with the Aria download manager so the group task callbacks below
        // can reach it; unRegister in onDestroy pairs with it.
        Aria.download(this).register()
    }

    override fun initData() {

        arguments?.getParcelable<Poster>("poster")?.let {
            mPoster = it
        } ?: return

        // If parsing throws, an empty bean is used so later box building still has an object to
        // read.
        try {
            mPosition = Gson().fromJson(mPoster?.position, PosterPositionBean::class.java)
        } catch (e: Exception) {
            mPosition = PosterPositionBean()
        }

        // A video has no image to measure, so boxes are built at once; for pictures initBox waits
        // for the background image in getController.
        if (mPoster?.type == 3) {
            initBox()
            playVideo(mPoster?.picture ?: "")
        } else {
            loadTemplate()
        }
    }

    private fun playVideo(videoUrl: String) {
        if (null == aliyunVodPlayer) {
            aliyunVodPlayer = AliPlayerFactory.createAliPlayer(_mActivity)
        }
        aliyunVodPlayer?.let {
            loading_play.show()
            video_play.visibility = View.VISIBLE

            it.setOnPreparedListener(VideoPreparedListener(it, this))

            it.setOnErrorListener(object : IPlayer.OnErrorListener {
                override fun onError(info: ErrorInfo) {
                    loading_play.hide()
                    if (_mActivity is PlayActivity) {
                        // When the activity can move on to the next poster nothing more is done;
                        // otherwise, or outside PlayActivity, a toast reports the error.
                        if ((_mActivity as PlayActivity).loopNextPoster()) {
                        } else {
                            ToastUtils.showLongToast("出现了未知错误")
                        }
                    } else {
                        ToastUtils.showLongToast("出现了未知错误")
                    }
                }
            })
            it.setOnCompletionListener(VideoCompletionListener(it, this))

            it.setOnInfoListener(VideoCacheInfoListener)

            val source = UrlSource()
            source.uri = videoUrl
            it.setDataSource(source)

            // Played data is cached to videoCachePath, capped at 100 seconds of media and 500 MB.
            val cacheConfig = CacheConfig()
            cacheConfig.mEnable = true
            // 设置缓存目录，该路径需要是应用有读写权限的路径
            cacheConfig.mDir = videoCachePath
            // 设置缓存文件的最大时长
            cacheConfig.mMaxDurationS = 100
            // 设置缓存的大小
            cacheConfig.mMaxSizeMB = 500
            it.setCacheConfig(cacheConfig)

            // The surface callback is added after prepare and receives the same player instance.
            it.prepare()
            video_play.holder.addCallback(VideoSurfaceCallback(it))
        }
    }

    private fun loadTemplate() {
        // Only the background request passes isInit true, so sizing, box building and blurring
        // happen once per load, not once per view.
        iv_play_background.controller = getController(iv_play_background, mPoster?.picture, true)

        iv_play_template.controller = getController(iv_play_template, mPoster?.picture, false)
    }

    // Builds a controller that first shows a low-quality thumbnail, requested by appending an
    // image-processing query to the URL, then the full image; the listener acts only when the
    // final image has loaded and isInit is set.
    private fun getController(simpleDraweeView: SimpleDraweeView, photoPath: String?, isInit: Boolean) = Fresco.newDraweeControllerBuilder().apply {
        setControllerListener(object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                super.onFinalImageSet(id, imageInfo, animatable)
                if (imageInfo == null) {
                    return
                }
                if (isInit) {
                    val layoutParams = simpleDraweeView.layoutParams as ConstraintLayout.LayoutParams
                    // "W,w:h" lets ConstraintLayout derive the width from the height with the
                    // image's ratio, e.g. a 1920x1080 image gives "W,1920:1080".
                    layoutParams.dimensionRatio = "W," + imageInfo.width + ":" + imageInfo.height
                    simpleDraweeView.layoutParams = layoutParams
                    initBox()
                    setBkBlurry()
                }
            }
        })
        setLowResImageRequest(FrescoLoader.instance.getImageRequest(Uri.parse(photoPath + "?imageView2/3/w/980/h/540/q/10"), 1920f, 1080f))
        setImageRequest(FrescoLoader.instance.getImageRequest(Uri.parse(photoPath), 1920f, 1080f))
    }.build()

    private fun setBkBlurry() {
        // Each emission blurs the background view into itself with sampling 8 and a translucent
        // black tint; bindToLifecycle ties the subscription to the fragment lifecycle.
        IntervalUtil.getInstance().interval(100).compose(bindToLifecycle()).subscribe(object : BaseSubscriber<Long>() {
            override fun onNextWithCatchError(t: Long?) {
                super.onNextWithCatchError(t)
                Blurry.with(_mActivity).sampling(8).color(Color.argb(100, 0, 0, 0)).postInto(iv_play_background)
            }
        })
    }

    private fun initBox() {
        // New arrays on each call, so a repeated call does not mix indices from an earlier build.
        mImgBoxs = SparseArray()
        mWordBoxs = SparseArray()
        initProportion(mPosition)
        if (mPosition.imgBoxList != null) {
            val count = mPosition.imgBoxList.size
            for (i in 0 until count) {
                val imgBox = mPosition.imgBoxList.get(i)
                val imageBox = initImageBox(imgBox)
                mImgBoxs?.append(i, imageBox)
                // Image boxes with zIndex 1 go into the front container and all others into the
                // back one; text boxes always go into the front container.
                if (imgBox.zIndex == 1) {
                    cl_play_f_box.addView(imageBox)
                } else {
                    cl_play_b_box.addView(imageBox)
                }
                if (!TextUtils.isEmpty(imgBox.url)) {
                    // GIF URLs are decoded as animations with their source data cached on disk;
                    // other URLs load as still images, both sized from dp to pixels.
                    if (imgBox.url.endsWith(".gif")) {
                        GlideApp.with(_mActivity)
                                .asGif()
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .load(imgBox.url)
                                .override(DensityUtil.dp2px(imgBox.pwidth.toFloat()), DensityUtil.dp2px(imgBox.pheight.toFloat()))
                                .into(imageBox)
                    } else {
                        GlideApp.with(_mActivity).load(imgBox.url).override(DensityUtil.dp2px(imgBox.pwidth.toFloat()), DensityUtil.dp2px(imgBox.pheight.toFloat())).into(imageBox)
                    }

                }
            }
        } else {
            // A null list is replaced by an empty one so later reads of imgBoxList need no null
            // check.
            mPosition.imgBoxList = ArrayList()
        }
        checkPosterFont(mPosition)
    }

    private fun initProportion(position: PosterPositionBean) {
        mBkWidth = position.width.toInt()
        mBkHeight = position.height.toInt()
        // E.g. screen 1080 and template width 540 give mScale 2.0.
        mScale = Arith.div(mScreenWidth, position.width)
    }

    // Collects fonts that have a URL, are not yet on disk and are not already queued, compared by
    // file name; then either downloads them or builds the text views directly.
    private fun checkPosterFont(bean: PosterPositionBean) {
        if (bean.wordBoxList == null) return
        mFonts = ArrayList()
        mFontNames = ArrayList()
        for (wordBoxListBean in bean.wordBoxList) {
            var isContain = false
            // Only names already queued are held here, so a second box with the same missing font
            // is skipped instead of being queued twice.
            for (tempName in mFontNames) {
                if (tempName == wordBoxListBean.fontName + ".TTF") {
                    isContain = true
                    break
                }
            }
            if (isContain) continue
            if (!TextUtils.isEmpty(wordBoxListBean.font) && !FileUtils.fileIsExists(fontPath + "/" + wordBoxListBean.fontName + ".TTF")) {
                mFonts.add(wordBoxListBean.font)
                mFontNames.add(wordBoxListBean.fontName + ".TTF")
            }
        }

        if (mFonts.size > 0) {
            downFont()
        } else {
            initWordBox()
        }
    }

    private fun initWordBox() {
        // The download callbacks can arrive after the layout is gone, in which case the synthetic
        // view is null and nothing is built.
        if (cl_play_f_box == null) return
        if (mPosition.wordBoxList != null) {
            val count = mPosition.wordBoxList.size
            for (i in 0 until count) {
                val wordBoxListBean = mPosition.wordBoxList.get(i)
                val wordBox = initWordBox(wordBoxListBean)
                mWordBoxs?.append(i, wordBox)
                // Checked again in the loop because views are added one by one while the layout
                // may go away.
                if (cl_play_f_box == null) return
                cl_play_f_box.addView(wordBox)
            }
        }
    }

    // Width is pwidth/bkWidth of the parent and bias is px/(bkWidth - pwidth), which puts the left
    // edge at px: with bkWidth 1000, pwidth 200 and px 400, width is 20% and bias 0.5, leaving 400
    // of the 800 free units on the left. Height and vertical bias follow the same rule.
    private fun initImageBox(position: PosterPositionBean.ImgBoxListBean): ImageView {
        val imageLayout = ConstraintLayout.LayoutParams(0, 0)
        imageLayout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        imageLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        imageLayout.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        imageLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        imageLayout.matchConstraintPercentWidth = Arith.div(position.pwidth, mBkWidth).toFloat()
        imageLayout.matchConstraintPercentHeight = Arith.div(position.pheight, mBkHeight).toFloat()
        imageLayout.horizontalBias = Arith.div(position.px, mBkWidth - position.pwidth).toFloat()
        imageLayout.verticalBias = Arith.div(position.py, mBkHeight - position.pheight).toFloat()

        val imageView = ImageView(_mActivity)
        imageView.layoutParams = imageLayout
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return imageView
    }

    @SuppressLint("NewApi")
    private fun initWordBox(position: PosterPositionBean.WordBoxListBean): TextView {
        val wordLayout = ConstraintLayout.LayoutParams(0, 0)
        wordLayout.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        wordLayout.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        wordLayout.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        wordLayout.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        wordLayout.matchConstraintPercentWidth = Arith.div(position.pwordWidth, mBkWidth).toFloat()
        wordLayout.matchConstraintPercentHeight = Arith.div(position.pwordHeight, mBkHeight).toFloat()
        wordLayout.horizontalBias = Arith.div(position.px, mBkWidth - position.pwordWidth).toFloat()
        wordLayout.verticalBias = Arith.div(position.py, mBkHeight - position.pwordHeight).toFloat()

        val wordView = AppCompatTextView(_mActivity)
        wordView.layoutParams = wordLayout

        //设置自动调节文字大小
        TextViewCompat.setAutoSizeTextTypeWithDefaults(wordView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        try {
            // Text shrinks uniformly from the scaled template size down to 2 sp in 1 sp steps,
            // e.g. psize 30 with mScale 2.0 gives a 60 px maximum converted to sp.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(wordView, 2, DensityUtil.px2sp((position.psize * mScale).toFloat()), 1, TypedValue.COMPLEX_UNIT_SP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        wordView.text = DefaultUtil.getString(position.word, "")
        //设置字体颜色
        wordView.setTextColor(Color.parseColor(position.color))
        //行间距
        if (position.plineHeight > 0) {
            // plineHeight is scaled by mScale and passed through DensityUtil.px2dp before being
            // added as extra spacing with a multiplier of 1.
            wordView.setLineSpacing(DensityUtil.px2dp((position.plineHeight * mScale).toInt()).toFloat(), 1f)
        }

        //字间距
        if (position.pletterSpacing > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing is in ems, so template spacing is divided by template font size, e.g.
            // 3 over 30 gives 0.1.
            wordView.letterSpacing = Arith.div(position.pletterSpacing, position.psize).toFloat()
        }

        //设置排列
        val textAlignType: Int = when (DefaultUtil.getString(position.textAlign, "")) {
            "left" -> Gravity.START or Gravity.CENTER_VERTICAL
            "center" -> Gravity.CENTER
            "right" -> Gravity.END or Gravity.CENTER_VERTICAL
            else -> Gravity.START or Gravity.CENTER_VERTICAL
        }
        wordView.gravity = textAlignType

        //看看有没有下载下来的字体
        val fontPath = fontPath + "/" + position.fontName + ".TTF"
        // Without the font file the view keeps its default typeface, as happens after a failed
        // download.
        if (FileUtils.fileIsExists(fontPath)) {
            try {
                wordView.typeface = TypefaceHelper.getFont(fontPath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return wordView
    }

    // One group task saves every queued URL under fontPath with the matching name; an exception is
    // only printed, and text views are built only from the group callbacks.
    private fun downFont() {
        try {
            Aria.download(this).loadGroup(mFonts).ignoreFilePathOccupy().unknownSize().setDirPath(fontPath).setSubFileName(mFontNames).create()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun taskGroupRunning(task: DownloadGroupTask) {
    }

    // Text views are still built after a failed download; boxes whose font file is missing use the
    // default typeface.
    fun taskGroupFail(task: DownloadGroupTask) {
        initWordBox()
    }

    fun taskGroupComplete(task: DownloadGroupTask) {
        initWordBox()
    }

    override fun onDestroyView() {
        mPoster?.let {
            // Seconds between initView and the destruction of the view.
            val second: Long = DateUtils.NowSecondStamp() - mPlayBeginTime
            // Brand id above 0 gives scene 2; otherwise any non-zero poster id gives 0 and poster
            // id 0 gives 1, e.g. brand 0 with poster 12 gives 0 and brand 0 with poster 0 gives 1.
            val sceneId: Int = if (it.brand_id > 0) {
                2
            } else if (it.brand_id == 0 && it.poster_id > 0 || it.poster_id != 0) {
                0
            } else if (it.poster_id == 0) {
                1
            } else {
                -2
            }
            AnalysisModel.instance.statisticsOfPoster(it.poster_id, it.brand_id, 1, sceneId, second)
        }
        super.onDestroyView()
        // The player is released after super.onDestroyView.
        aliyunVodPlayer?.release()
    }

    override fun onDestroy() {
        // Ends the registration made in initView, so Aria callbacks stop reaching this fragment.
        Aria.download(this).unRegister()
        super.onDestroy()
    }

    override fun initEvent() {
    }

    companion object {

        /**
         * Stores the poster under the "poster" key that initData reads.
         */
        fun newInstance(poster: Poster) =
                PlayerFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("poster", poster)
                    }
                }
    }
}
