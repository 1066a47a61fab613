/*
 * Builds a poster screen from a JSON layout read from assets. After a one-second delay the layout
 * is parsed, a remote template image is shown, and image, text and Lottie boxes are placed over
 * it. Each box is sized and positioned as a fraction of the poster's design width and height, so
 * the layout follows the size of the parent ConstraintLayout. Every animation box starts an Aria
 * download group whose alias is the box's list index. When a group completes, that alias picks the
 * box from mAnimationBoxs and the downloaded files become the animation's image assets.
 */
package com.snail.snailbox.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieImageAsset
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.task.DownloadGroupTask
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.snail.snailbox.R
import com.snail.snailbox.base.BaseFragment
import com.snail.snailbox.base.BaseSubscriber
import com.snail.snailbox.bean.PosterPositionBean
import com.snail.snailbox.util.Arith
import com.snail.snailbox.util.Constant
import com.snail.snailbox.util.DefaultUtil
import com.snail.snailbox.util.DensityUtil
import com.snail.snailbox.util.GlideApp
import com.snail.snailbox.util.ScreenUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_play.*
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 *
 * Description:播放页面*/
class PlayFragment : BaseFragment() {

    /**
     * Design width of the poster from the JSON, truncated to Int; it is the denominator for every
     * box's width percent and horizontal bias.
     */
    private var mBkWidth: Int = 0

    /**
     * Design height, truncated like mBkWidth; it is the denominator for every box's height percent
     * and vertical bias.
     */
    private var mBkHeight: Int = 0

    private var mScreenWidth: Int = 0

    /**
     * Screen width over design width, for example 1080 / 750 = 1.44; it turns design pixel sizes
     * such as font size and line height into screen pixels.
     */
    private var mScale: Double = 0.0

    /**
     * Image boxes keyed by their index in imgBoxList, refilled on each initBox call.
     */
    private var mImgBoxs: SparseArray<ImageView>? = null

    private var mWordBoxs: SparseArray<TextView>? = null

    /**
     * Animation boxes keyed by their index in animationBoxList. The same index is the alias of
     * each box's download group, which is how taskGroupComplete finds its box.
     */
    private var mAnimationBoxs: SparseArray<LottieAnimationView>? = null

    private lateinit var mPosition: PosterPositionBean

    /**
     * Directory the download groups write to and the directory taskGroupComplete decodes bitmaps
     * from.
     */
    private val filePath = Constant.SD_PATH + Constant.MATERIAL_PATH

    override fun getContentViewId(): Int {
        return R.layout.fragment_play
    }

    override fun initView() {
        // initProportion divides this by the design width, so it must be set before initBox runs.
        mScreenWidth = ScreenUtils.getScreen_w(context)
        // Registers this fragment with Aria so download-group events reach taskGroupComplete,
        // taskGroupFail and taskGroupRunning.
        Aria.download(this).register()

    }

    override fun initData() {
        // The empty string only starts the chain. The asset is read on an io thread, the result is
        // delayed one second, and it is delivered on the main thread, where the views can be
        // changed.
        Observable.just("")
                .map { _ -> getJson("poster.json", _mActivity) }
                .delay(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(object : BaseSubscriber<String>() {
                    override fun onNextWithCatchError(t: String?) {
                        super.onNextWithCatchError(t)
                        t?.let {
                            // mPosition is a lateinit property that initBox reads without checks,
                            // so it has to be assigned before loadTemplate and initBox are called.
                            mPosition = Gson().fromJson<PosterPositionBean>(it, PosterPositionBean::class.java)
                            loadTemplate()
                            initBox()
                        }

                    }
                })

    }


    /**
     * Joins every line of the asset without line separators. If opening or reading throws
     * IOException, the trace is printed and whatever was read so far is returned, which is an
     * empty string when the file cannot be opened.
     */
    private fun getJson(fileName: String, context: Context): String {
        //将json数据变成字符串
        val stringBuilder = StringBuilder()
        try {
            //获取assets资源管理器
            val assetManager = context.getAssets()
            //通过管理器打开文件并读取
            val bf = BufferedReader(InputStreamReader(
                    assetManager.open(fileName)))
            var line: String?
            while (true) {
                line = bf.readLine()
                if (line == null) break
                stringBuilder.append(line)
            }
            bf.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return stringBuilder.toString()
    }

    /**
     * Shows the same loaded image in both the background view and the template view. Failure and
     * clearing are ignored, so both views keep whatever they showed before.
     */
    private fun loadTemplate() {
        GlideApp.with(_mActivity)
                .load("https://files.example/00/06/000645a7ea466cd9dccedbc337d54ff7.jpg")
                .into(object : CustomViewTarget<ImageView, Drawable>(iv_play_background) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {

                    }

                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {

                        iv_play_background.setImageDrawable(resource)
                        iv_play_template.setImageDrawable(resource)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {

                    }


                })
    }

    /**
     * Recreates the three box maps and adds one view per list entry. A zIndex of 1 puts an image
     * or animation box in the front container and any other value puts it in the back one, while
     * text boxes always go in front. A null image or animation list is replaced by an empty list;
     * a null word list stays null.
     */
    private fun initBox() {
        mImgBoxs = SparseArray<ImageView>()
        mWordBoxs = SparseArray<TextView>()
        mAnimationBoxs = SparseArray<LottieAnimationView>()
        initProportion(mPosition)
        mPosition.imgBoxList?.let {
            for (i in 0 until mPosition.imgBoxList.size) {
                val bean = mPosition.imgBoxList.get(i)
                val view = initImageBox(bean)
                mImgBoxs?.append(i, view)
                if (bean.getzIndex() == 1) {
                    cl_play_f_box.addView(view)
                } else {
                    cl_play_b_box.addView(view)
                }
            }
        } ?: run {
            mPosition.imgBoxList = java.util.ArrayList<PosterPositionBean.ImgBoxListBean>()
        }


        mPosition.wordBoxList?.let {
            for (i in 0 until mPosition.wordBoxList.size) {

                val view = initWordBox(mPosition.wordBoxList[i])
                mWordBoxs?.append(i, view)
                cl_play_f_box.addView(view)

            }
        }
        mPosition.animationBoxList?.let {
            for (i in 0 until mPosition.animationBoxList.size) {
                val bean = mPosition.animationBoxList.get(i)
                // The index becomes the alias of this box's download group, which ties the later
                // completion callback to this view.
                val view = initAnimationBox(bean, i)
                mAnimationBoxs?.append(i, view)
                if (bean.zIndex == 1) {
                    cl_play_f_box.addView(view)
                } else {
                    cl_play_b_box.addView(view)
                }
            }
        } ?: run {
            mPosition.animationBoxList = ArrayList<PosterPositionBean.AnimationBoxListBean>()
        }


    }

    /**
     * 背景尺寸及相对屏幕宽度的缩放比例
     */
    private fun initProportion(positionBean: PosterPositionBean) {
        mBkWidth = positionBean.width.toInt()
        mBkHeight = positionBean.height.toInt()
        mScale = Arith.div(mScreenWidth, positionBean.width)
    }

    /**
     * 图片替换框
     */
    private fun initImageBox(position: PosterPositionBean.ImgBoxListBean): ImageView {
        // MATCH_CONSTRAINT with all four edges on the parent lets the percent fields set the box
        // size and the biases set its position.
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        params.leftToLeft = ConstraintSet.PARENT_ID
        params.topToTop = ConstraintSet.PARENT_ID
        params.rightToRight = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.PARENT_ID
        // Example with a 750 x 1000 design: a pwidth of 300 gives 0.4 of the parent width.
        params.matchConstraintPercentWidth = Arith.div(position.pwidth, mBkWidth).toFloat()
        params.matchConstraintPercentHeight = Arith.div(position.pheight, mBkHeight).toFloat()
        // A bias spreads the leftover space, so the left offset is bias * (parent width - box
        // width). Dividing px by (design width - pwidth) therefore puts the box at px in design
        // units; for example px 225, pwidth 300 and width 750 give 225 / 450 = 0.5, which centres
        // it.
        params.horizontalBias = Arith.div(position.px, mBkWidth - position.pwidth).toFloat()
        params.verticalBias = Arith.div(position.py, mBkHeight - position.pheight).toFloat()

        val view = ImageView(_mActivity)
        view.layoutParams = params
        view.setBackgroundResource(R.drawable.ic_android_black_24dp)
        // FIT_XY stretches any image set later to fill the box exactly.
        view.scaleType = ImageView.ScaleType.FIT_XY
        return view
    }

    /**
     * 文字框
     */
    private fun initWordBox(position: PosterPositionBean.WordBoxListBean): TextView {
        // Uses the same percent-and-bias placement as initImageBox, but with pwordWidth and
        // pwordHeight.
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        params.leftToLeft = ConstraintSet.PARENT_ID
        params.topToTop = ConstraintSet.PARENT_ID
        params.rightToRight = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.PARENT_ID
        params.matchConstraintPercentWidth = Arith.div(position.pwordWidth, mBkWidth).toFloat()
        params.matchConstraintPercentHeight = Arith.div(position.pwordHeight, mBkHeight).toFloat()
        params.horizontalBias = Arith.div(position.px, mBkWidth - position.pwordWidth).toFloat()
        params.verticalBias = Arith.div(position.py, mBkHeight - position.pwordHeight).toFloat()

        val view = AppCompatTextView(_mActivity)
        view.layoutParams = params
        TextViewCompat.setAutoSizeTextTypeWithDefaults(view, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        // Uniform auto-size runs from 2 up to the scaled design font size in steps of 1, in sp.
        // For example psize 50 with mScale 1.44 gives 72 px before DensityUtil.px2dp is applied.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(view, 2, DensityUtil.px2dp((position.psize * mScale).toInt()).toInt(), 1, TypedValue.COMPLEX_UNIT_SP)

        view.text = DefaultUtil.getString(position.word, "")
        view.setTextColor(Color.parseColor(position.color))

        // Line height and letter spacing apply only when positive. The scaled line height is added
        // as extra spacing, with the multiplier kept at 1.
        if (position.plineHeight > 0) {
            view.setLineSpacing((DensityUtil.px2dp((position.plineHeight * mScale).toInt())), 1f)
        }
        if (position.pletterSpacing > 0 && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // letterSpacing is measured in ems, so the design spacing is divided by the design
            // font size: 5 on a size of 50 gives 0.1 em. The property needs API 21, hence the
            // version check.
            view.letterSpacing = Arith.div(position.pletterSpacing, position.psize).toFloat()
        }

        // "center" centres the text both ways and "right" aligns it to the end. Any other value,
        // including a missing one, aligns it to the start; both of these also centre it
        // vertically.
        val textAlign = when (DefaultUtil.getString(position.textAlign, "")) {
            "center" -> {
                Gravity.CENTER
            }
            "right" -> {
                Gravity.END or Gravity.CENTER_VERTICAL
            }
            else -> {
                Gravity.START or Gravity.CENTER_VERTICAL
            }

        }
        view.gravity = textAlign

        return view
    }

    /**
     * 动画框
     */
    private fun initAnimationBox(position: PosterPositionBean.AnimationBoxListBean, index: Int): LottieAnimationView {
        // Placed like an image box, but the view gets no animation here; the animation is attached
        // only after its download group completes.
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
        params.leftToLeft = ConstraintSet.PARENT_ID
        params.topToTop = ConstraintSet.PARENT_ID
        params.rightToRight = ConstraintSet.PARENT_ID
        params.bottomToBottom = ConstraintSet.PARENT_ID
        params.matchConstraintPercentWidth = Arith.div(position.pwidth, mBkWidth).toFloat()
        params.matchConstraintPercentHeight = Arith.div(position.pheight, mBkHeight).toFloat()
        params.horizontalBias = Arith.div(position.px, mBkWidth - position.pwidth).toFloat()
        params.verticalBias = Arith.div(position.py, mBkHeight - position.pheight).toFloat()

        val view = LottieAnimationView(_mActivity)
        view.layoutParams = params
        // Loops forever once taskGroupComplete starts it.
        view.repeatCount = LottieDrawable.INFINITE
        val urls = mutableListOf<String>().apply {
            add("https://static.example/img_0.png")
            add("https://static.example/img_1.png")
            add("https://static.example/img_2.png")
        }

        // Every animation box downloads the same three images under fixed sub-file names into
        // filePath. taskGroupComplete later reads them back by their sub-entity file names.
        Aria.download(this)
                .loadGroup(urls)
                .ignoreFilePathOccupy()
                .unknownSize()
                .setDirPath(filePath)
                .setSubFileName(mutableListOf<String>().apply {
                    add("image_0.png")
                    add("image_1.png")
                    add("image_2.png")
                })
                .setGroupAlias(index.toString())  //任务组别名
                .create()         //启动下载

        return view
    }


    /**
     * Runs when a download group finishes. The alias, parsed back to the box index, selects the
     * LottieAnimationView; if such a box exists, each sub-file is decoded from filePath into a
     * bitmap list in sub-entity order.
     */
    fun taskGroupComplete(task: DownloadGroupTask) {
        val entity = task.getEntity()
        val alias = entity.getAlias()

        mAnimationBoxs?.get(alias.toInt())?.let {
            val resultDrawable = mutableListOf<Bitmap>()
            for (subEntity in task.getEntity().subEntities) {
                val decodeFile = BitmapFactory.decodeFile("$filePath/${subEntity.fileName}")
                resultDrawable.add(decodeFile)
            }

            // Lottie asks this delegate for each image asset. Ids image_0 to image_2 map to list
            // positions 0 to 2, and any other id gets null.
            it.setImageAssetDelegate(object : ImageAssetDelegate {
                override fun fetchBitmap(asset: LottieImageAsset?): Bitmap? {
                    return when (asset?.id) {
                        "image_0" -> resultDrawable[0]
                        "image_1" -> resultDrawable[1]
                        "image_2" -> resultDrawable[2]
                        else -> null
                    }
                }
            })

            // The delegate is set before the composition is loaded and played, so the assets of
            // R.raw.data are served from the downloaded bitmaps.
            it.setAnimation(R.raw.data)
            it.playAnimation()
        }
    }

    /**
     * Failure is ignored, so the affected box never gets an animation.
     */
    fun taskGroupFail(task: DownloadGroupTask) {

    }

    /**
     * Progress updates are ignored.
     */
    fun taskGroupRunning(task: DownloadGroupTask) {

    }

    override fun initEvent() {

    }


    companion object {
        /**
         * Attaches an empty arguments bundle; nothing here reads it.
         */
        fun newInstance(): PlayFragment {
            val fragment = PlayFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }

    }
}
