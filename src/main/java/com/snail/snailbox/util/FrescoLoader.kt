/*
 * Loads images into a SimpleDraweeView through one lazily created shared instance. Each load first
 * sets the view's hierarchy to a shared default drawable for placeholder, retry and failure, with
 * center-crop scaling. It then builds a resized ImageRequest and a controller that is passed the
 * view's current one. Typed helpers turn a URL, file path, resource id or asset name into a Uri
 * with the matching scheme. The small-to-big path adds a low-resolution request, so a thumbnail
 * shows first.
 */
package com.snail.snailbox.util

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.Uri

import androidx.core.content.res.ResourcesCompat

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.snail.snailbox.R
import com.snail.snailbox.SnailAppliction

class FrescoLoader private constructor()  {

    companion object {
        //单例，保证只创建一个实例
        val instance: FrescoLoader by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FrescoLoader()
        }
    }

    //Resources
    private var res: Resources = SnailAppliction.instance.resources
    //重试时的图片
    private var retryImage: Drawable?=null
    //失败时图片
    private var failureImage: Drawable? =null
    //占位图
    private var placeholderImage: Drawable? =null

    /**
     * All three states use the same drawable, read once from application resources when the
     * singleton is first created.
     */
    init {
        retryImage = ResourcesCompat.getDrawable(res, R.drawable.bk_default, null)
        failureImage = ResourcesCompat.getDrawable(res, R.drawable.bk_default, null)
        placeholderImage = ResourcesCompat.getDrawable(res, R.drawable.bk_default, null)
    }

    /**
     * A null hierarchy is skipped; otherwise the same Drawable objects are set on every view that
     * loads through this class.
     */
    fun setHierarchy(hierarchy:GenericDraweeHierarchy?){
        hierarchy?.let {
            it.setRetryImage(retryImage)
            it.setFailureImage(failureImage, ScalingUtils.ScaleType.CENTER_CROP)
            it.setPlaceholderImage(placeholderImage, ScalingUtils.ScaleType.CENTER_CROP)

            it.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP//实际图像的比例类型
        }
    }

    /**
     * Sizes are truncated by toInt, so 960.7f gives a resize width of 960; progressive rendering
     * lets supporting images sharpen as data arrives.
     */
    fun getImageRequest(uri: Uri?, width: Float, height: Float):ImageRequest{
        return ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(ResizeOptions(width.toInt(), height.toInt()))
                .setProgressiveRenderingEnabled(true) //支持图片从模糊到清晰加载
                .build()
    }

    /**
     * Passing the view's current controller as the old one lets Fresco reuse it rather than
     * building a fresh one on each load.
     */
    fun getController(request: ImageRequest,oldController:DraweeController?):DraweeController{
        return Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setTapToRetryEnabled(false) //关闭点击重试
                .setAutoPlayAnimations(true)    //gif图
                .setOldController(oldController)
                .build()
    }

    /**
     * 加载图片(大图)
     */
    fun loadImage(simpleDraweeView: SimpleDraweeView, uri: Uri?){
        setHierarchy(simpleDraweeView.hierarchy)
        // Every single-image load uses the fixed 1920 by 1080 bound, whatever the view's own size.
        val imageRequest: ImageRequest = getImageRequest(uri, 1920f, 1080f)
        simpleDraweeView.controller=getController(imageRequest,simpleDraweeView.controller)
    }

    fun loadNetImage(simpleDraweeView: SimpleDraweeView?, url: String?){
        val uri = Uri.parse(url)
        // A null view fails this assertion, as in every helper below.
        loadImage(simpleDraweeView!!,uri)
    }

    fun loadLocalImage(simpleDraweeView: SimpleDraweeView?,fileName:String){
        val uri = Uri.parse("file://$fileName")
        loadImage(simpleDraweeView!!, uri)
    }

    fun loadResourceImage(simpleDraweeView: SimpleDraweeView?,resId:Int){
        val uri = Uri.parse("res:///$resId")
        loadImage(simpleDraweeView!!, uri)
    }

    fun loadContentProviderImage(simpleDraweeView: SimpleDraweeView?,resId:Int){
        val uri = Uri.parse("content:///$resId")
        loadImage(simpleDraweeView!!, uri)
    }

    fun loadAssetImage(simpleDraweeView: SimpleDraweeView?,fileName:String){
        val uri = Uri.parse("asset:///$fileName")
        loadImage(simpleDraweeView!!, uri)
    }


    /**
     * Same settings as getController, plus a low-resolution request whose image is shown until the
     * full request's image arrives.
     */
    fun getSmallToBigController(smallRequest: ImageRequest, bigRequest: ImageRequest,oldController:DraweeController?):DraweeController{
        return Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(smallRequest)
                .setImageRequest(bigRequest)
                .setTapToRetryEnabled(false) //关闭点击重试
                .setAutoPlayAnimations(true)    //gif图
                .setOldController(oldController)
                .build()
    }


    /**
     * 从缩略图到高清图 smallUri必须为低分辨率图
     */
    fun loadImageSmallToBig(simpleDraweeView: SimpleDraweeView,smallUri: Uri?, bigUri: Uri?){
        setHierarchy(simpleDraweeView.hierarchy)
       //缩略图和实际图均支持模糊到清晰
        val imageRequest: ImageRequest = getImageRequest(smallUri, 960f, 540f)
        val bigImageRequest: ImageRequest = getImageRequest(bigUri, 1920f, 1080f)

        simpleDraweeView.controller=getSmallToBigController(imageRequest,bigImageRequest,simpleDraweeView.controller)
    }

    fun loadNetImageSmallToBig(simpleDraweeView: SimpleDraweeView,smallUrl:String,bigUrl: String){
        // Both URLs are parsed separately and passed on, with the first used as the thumbnail.
        val smallUri = Uri.parse(smallUrl)
        val bigUri = Uri.parse(bigUrl)
        loadImageSmallToBig(simpleDraweeView,smallUri,bigUri)
    }


}
