/*
 * Narrows the return type of each fluent RequestBuilder method to GlideRequest, so a chain of
 * calls keeps this type from start to finish. Each override calls the superclass method of the
 * same name and casts its result. The casts rely on the superclass returning either this builder
 * or a clone of it, and a clone keeps the runtime class GlideRequest. Instances come from
 * GlideRequests.as or from the copy constructor, and each call changes the request's shared
 * configuration in the order the calls are made.
 */
package com.snail.snailbox.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

// Subclass that returns a GlideRequest from all of the methods in
// RequestBuilder that have a return type of RequestBuilder.
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Builds a request for a different transcode class from an existing builder's state;
     * getDownloadOnlyRequest relies on it to produce a File-typed request from a request of any
     * type.
     */
    GlideRequest(Class<TranscodeType> transcodeClass,
                 RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Used by GlideRequests.as, which binds the new request to the Glide instance, the
     * RequestManager that owns it and its Context.
     */
    GlideRequest(Glide glide, RequestManager requestManager,
                 Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Builds a new File request from this one and then adds the library's download-only options.
     * The result stays typed GlideRequest<File> because apply on a GlideRequest<File> keeps that
     * type.
     */
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * From here on, each override forwards to the superclass and casts the result; if the
     * superclass returned a builder of any other class, the cast would throw ClassCastException at
     * that point.
     */
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequest) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest) super.useAnimationPool(flag);
    }

    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequest) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequest) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> priority(Priority priority) {
        return (GlideRequest) super.priority(priority);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
        return (GlideRequest) super.placeholder(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        return (GlideRequest) super.placeholder(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> fallback(Drawable drawable) {
        return (GlideRequest) super.fallback(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> fallback(int resourceId) {
        return (GlideRequest) super.fallback(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> error(Drawable drawable) {
        return (GlideRequest) super.error(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> error(int resourceId) {
        return (GlideRequest) super.error(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
        return (GlideRequest) super.theme(theme);
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequest) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Fixes the size to load in pixels, so the size is not taken from the target.
     */
    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        return (GlideRequest) super.override(width, height);
    }

    /**
     * Uses the one value for both width and height, so override(200) asks for a 200 x 200 result.
     */
    @Override
    public GlideRequest<TranscodeType> override(int size) {
        return (GlideRequest) super.override(size);
    }

    @Override
    public GlideRequest<TranscodeType> signature(Key signature) {
        return (GlideRequest) super.signature(signature);
    }

    /**
     * The shared type parameter Y ties the value to the option's declared type, so a value of the
     * wrong type is rejected at compile time.
     */
    @Override
    public <Y> GlideRequest<TranscodeType> set(Option<Y> option, Y y) {
        return (GlideRequest) super.set(option, y);
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> clazz) {
        return (GlideRequest) super.decode(clazz);
    }

    @Override
    public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequest) super.encodeFormat(format);
    }

    @Override
    public GlideRequest<TranscodeType> encodeQuality(int quality) {
        return (GlideRequest) super.encodeQuality(quality);
    }

    /**
     * The time is given in microseconds, so a frame 2 seconds in is frame(2000000).
     */
    @Override
    public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
        return (GlideRequest) super.frame(frameTimeMicros);
    }

    @Override
    public GlideRequest<TranscodeType> format(DecodeFormat format) {
        return (GlideRequest) super.format(format);
    }

    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return (GlideRequest) super.disallowHardwareConfig();
    }

    @Override
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequest) super.downsample(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> timeout(int timeoutMs) {
        return (GlideRequest) super.timeout(timeoutMs);
    }

    /**
     * Optional variants skip resource types the crop cannot handle, while the non-optional ones
     * such as centerCrop below require the type to be supported.
     */
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return (GlideRequest) super.optionalCenterCrop();
    }

    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest) super.centerCrop();
    }

    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest) super.optionalFitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest) super.fitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest) super.optionalCenterInside();
    }

    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest) super.centerInside();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest) super.optionalCircleCrop();
    }

    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest) super.circleCrop();
    }

    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap> in) {
        return (GlideRequest) super.transform(in);
    }

    /**
     * The unchecked and varargs warnings come from the generic Transformation<Bitmap> array; the
     * transformations are passed through in the order given.
     */
    @SuppressWarnings({"unchecked", "varargs"})
    @Override
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap>... in) {
        return (GlideRequest) super.transform(in);
    }

    @SuppressWarnings({"unchecked", "varargs"})
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... in) {
        return (GlideRequest) super.transforms(in);
    }

    @Override
    public GlideRequest<TranscodeType> optionalTransform(Transformation<Bitmap> in) {
        return (GlideRequest) super.optionalTransform(in);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(Class<Y> clazz,
                                                             Transformation<Y> in) {
        return (GlideRequest) super.optionalTransform(clazz, in);
    }

    /**
     * The class argument picks the decoded resource type the transformation applies to, for
     * example Bitmap.class with a Transformation<Bitmap>.
     */
    @Override
    public <Y> GlideRequest<TranscodeType> transform(Class<Y> clazz,
                                                     Transformation<Y> in) {
        return (GlideRequest) super.transform(clazz, in);
    }

    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        return (GlideRequest) super.dontTransform();
    }

    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest) super.dontAnimate();
    }

    /**
     * Merges the given options into this request; getDownloadOnlyRequest uses this to add the
     * download-only options after copying.
     */
    @Override
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (GlideRequest) super.apply(options);
    }

    /**
     * The bound ? super TranscodeType lets a transition written for a supertype be used on a
     * request with a narrower result type.
     */
    @Override
    public GlideRequest<TranscodeType> transition(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest) super.transition(transitionOptions);
    }

    /**
     * listener replaces any listeners already set, while addListener below adds to them.
     */
    @Override
    public GlideRequest<TranscodeType> listener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequest) super.listener(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> addListener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequest) super.addListener(requestListener);
    }

    /**
     * Starts the given request when this one fails, unlike the Drawable and resource-ID overloads,
     * which only supply an image to show.
     */
    @Override
    public GlideRequest<TranscodeType> error(
            RequestBuilder<TranscodeType> errorBuilder) {
        return (GlideRequest) super.error(errorBuilder);
    }

    @Override
    public GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest) super.thumbnail(thumbnailRequest);
    }

    @SuppressWarnings({"unchecked", "varargs"})
    @SafeVarargs
    @Override
    public final GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType>... thumbnailRequests) {
        return (GlideRequest) super.thumbnail(thumbnailRequests);
    }

    /**
     * Loads the same model as a thumbnail at this fraction of the target size, so 0.25f on a
     * 400-pixel target asks for 100 pixels.
     */
    @Override
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest) super.thumbnail(sizeMultiplier);
    }

    /**
     * Each load overload defers to the superclass overload of the same parameter type, so whatever
     * that overload adds for its model type is kept.
     */
    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest) super.load(model);
    }

    @Override
    public GlideRequest<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequest) super.load(bitmap);
    }

    @Override
    public GlideRequest<TranscodeType> load(Drawable drawable) {
        return (GlideRequest) super.load(drawable);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest) super.load(string);
    }

    @Override
    public GlideRequest<TranscodeType> load(Uri uri) {
        return (GlideRequest) super.load(uri);
    }

    @Override
    public GlideRequest<TranscodeType> load(File file) {
        return (GlideRequest) super.load(file);
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer resourceId) {
        return (GlideRequest) super.load(resourceId);
    }

    @Override
    @Deprecated
    public GlideRequest<TranscodeType> load(URL url) {
        return (GlideRequest) super.load(url);
    }

    @Override
    public GlideRequest<TranscodeType> load(byte[] model) {
        return (GlideRequest) super.load(model);
    }

    /**
     * Returns a GlideRequest so a copied request can still be chained with the narrowed types and
     * changed without affecting this one.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest) super.clone();
    }
}
