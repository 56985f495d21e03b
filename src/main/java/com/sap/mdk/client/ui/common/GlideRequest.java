/*
 * Gives Glide's RequestBuilder a subclass in which each option, listener, thumbnail and load call
 * returns a GlideRequest of the same transcode type, so a chain started from GlideRequests keeps
 * this type to the end. Each override forwards to the superclass and casts the result. The cast
 * holds because the base call returns this builder or a clone of it, and a clone keeps the runtime
 * class. New builders come from GlideRequests.as through the context constructor, while
 * getDownloadOnlyRequest copies the current builder into a File request. No state is added; all
 * options live in the inherited builder.
 */
package com.sap.mdk.client.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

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

/**
 * TranscodeType is the resource type the finished request hands to its target, such as Bitmap,
 * Drawable or File; Cloneable backs the clone override at the end.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Takes over the model and options of another builder while switching the transcode class,
     * which is how a request is retargeted to File.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Fresh builder bound to a Glide instance and to the RequestManager that tracks its lifecycle;
     * GlideRequests.as is the caller in these files.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // DOWNLOAD_ONLY_OPTIONS, inherited from RequestBuilder, makes the copy fetch the source
        // data into the disk cache and deliver it as a File.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier( float sizeMultiplier) {
        // Glide accepts only 0 to 1 here; 0.5 on a 400 by 300 target loads about 200 by 150
        // pixels.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool( boolean flag) {
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> useAnimationPool( boolean flag) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(flag);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache( boolean flag) {
        // With true the request completes only from the memory or disk caches and fails, rather
        // than going to the source, when both miss.
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy( DiskCacheStrategy strategy) {
        // Decides whether original source data, transformed results, both or neither are written
        // to and read from disk.
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> priority( Priority priority) {
        // Orders this request relative to others still waiting in Glide's queue.
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> placeholder( Drawable drawable) {
        // Shown in the target while the load runs; the int overload takes a resource id instead.
        return (GlideRequest<TranscodeType>) super.placeholder(drawable);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> placeholder( int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> fallback( Drawable drawable) {
        // Fallback is used when the model passed to load is null, whereas error is used when a
        // non-null model fails to load.
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> fallback( int resourceId) {
        return (GlideRequest<TranscodeType>) super.fallback(resourceId);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error( Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.error(drawable);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error( int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> theme( Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> skipMemoryCache( boolean skip) {
        // True bypasses the in-memory cache for both reading and storing, while the disk cache
        // still follows diskCacheStrategy.
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skip);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> override( int width, int height) {
        // Fixes the decode size in pixels instead of waiting for the target to measure itself.
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> override( int size) {
        // Square shorthand: override(120) equals override(120, 120).
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> signature( Key signature) {
        // The key becomes part of the request's cache keys, so a different key makes earlier
        // cached results miss.
        return (GlideRequest<TranscodeType>) super.signature(signature);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> set( Option<Y> option,  Y value) {
        // Adds a typed option read by decoders and encoders; setting the same option again
        // replaces the value.
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> decode( Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> encodeFormat( Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> encodeQuality( int quality) {
        // Quality from 0 to 100 for the encoder chosen by encodeFormat, used when transformed
        // bitmaps are written to disk.
        return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> frame( long frameTimeMicros) {
        // Picks the video frame at this time in microseconds: 2000000 selects the frame at two
        // seconds.
        return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> format( DecodeFormat format) {
        // Chooses the bitmap config, for instance PREFER_RGB_565 uses 2 bytes per pixel where
        // ARGB_8888 uses 4.
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        // Keeps decoded bitmaps out of Bitmap.Config.HARDWARE, whose pixels cannot be read back or
        // drawn on a software Canvas.
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> downsample( DownsampleStrategy strategy) {
        // Governs how the source is scaled down toward the requested size during decoding, before
        // any transformation runs.
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> timeout( int timeoutMs) {
        return (GlideRequest<TranscodeType>) super.timeout(timeoutMs);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        // The optional variants transform only resource types that have the transformation
        // registered and leave the others untouched, whereas centerCrop and the other plain
        // variants make a request for an unsupported type fail.
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        // Scales to fill and trims the overflow: a 400 by 200 source in a 100 by 100 target is
        // scaled to 200 by 100 and cropped to 100 by 100.
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        // Scales so the whole image fits: 400 by 200 into 100 by 100 becomes 100 by 50.
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> centerInside() {
        // Like fitCenter but never enlarges, so a 50 by 50 source stays 50 by 50 in a 100 by 100
        // target.
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        // Center crops to a square and masks it to a circle, leaving the corners transparent.
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> transform( Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @SuppressWarnings({"unchecked", "varargs"})
    @Override
    public GlideRequest<TranscodeType> transform( Transformation<Bitmap>... transformations) {
        // Several transformations run in the given order as one combined transformation.
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Deprecated
    @SuppressWarnings({"unchecked", "varargs"})
    @Override
    public GlideRequest<TranscodeType> transforms( Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> optionalTransform( Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform( Class<Y> resourceClass,  Transformation<Y> transformation) {
        // Registers the transformation for resourceClass only; unlike the transform form below, it
        // is not required, so other resource types pass through.
        return (GlideRequest<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public <Y> GlideRequest<TranscodeType> transform( Class<Y> resourceClass,  Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(resourceClass, transformation);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        // Drops all transformations set so far, including those that came in through applied
        // options.
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        // Turns off the transition, so the result replaces the placeholder at once.
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> apply( BaseRequestOptions<?> options) {
        // Merges the given options onto this builder; fields set in options win, and the others
        // keep their current values.
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> transition( TransitionOptions<?, ? super TranscodeType> options) {
        return (GlideRequest<TranscodeType>) super.transition(options);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> listener( RequestListener<TranscodeType> listener) {
        // Replaces each listener registered so far, whereas addListener appends to the list.
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> addListener( RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.addListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> error( RequestBuilder<TranscodeType> builder) {
        // This builder runs only after the primary request fails, and its result goes to the same
        // target.
        return (GlideRequest<TranscodeType>) super.error(builder);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail( RequestBuilder<TranscodeType> builder) {
        // The thumbnail request runs alongside the main one and is shown until the main result
        // arrives.
        return (GlideRequest<TranscodeType>) super.thumbnail(builder);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @SafeVarargs
    @Override
    public final GlideRequest<TranscodeType> thumbnail( RequestBuilder<TranscodeType>... builders) {
        // SafeVarargs is allowed on this instance method only because it is final.
        return (GlideRequest<TranscodeType>) super.thumbnail(builders);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> thumbnail( float sizeMultiplier) {
        // Loads the same model at this fraction first: 0.1 shows a tenth of the width and height
        // until the full result is ready.
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Nullable
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        // The loader registry resolves the model from its runtime class; a null model leads to the
        // fallback, error or placeholder drawable.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Nullable
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Bitmap bitmap) {
        // A Bitmap model is used as given, and Glide does not cache it on disk.
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load( Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load( String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public GlideRequest<TranscodeType> load( Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    public GlideRequest<TranscodeType> load(@Nullable File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequest<TranscodeType> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        // The request gets a signature tied to the app version, so ids that change between builds
        // do not serve stale cache entries.
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    /**
     * {@inheritDoc}
     */
    @Deprecated
    @Override
    public GlideRequest<TranscodeType> load(@Nullable URL url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    @Override
    public GlideRequest<TranscodeType> load(@Nullable byte[] model) {
        // Byte array models skip the memory and disk caches unless caching was already configured
        // on this builder.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @CheckResult
    @SuppressWarnings("CheckResult")
    @SuppressLint("CheckResult")
    @Override
    public GlideRequest<TranscodeType> clone() {
        // Yields an independent copy that can be changed without touching this builder, useful as
        // a template; the copy keeps the GlideRequest runtime class, so the cast holds.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
