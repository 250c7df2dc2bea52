/*
 * A RequestBuilder whose option methods each change one setting and return the same builder, so a
 * chain of calls keeps configuring one request. The overrides of apply, transition, listener,
 * thumbnail and load call RequestBuilder and cast the result back to GlideRequest, so a chain
 * never falls back to the plain RequestBuilder type. Instances come from GlideRequests.as through
 * the four-argument constructor, or from getDownloadOnlyRequest through the copying one.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import android.graphics.Bitmap;

import java.io.File;

/**
 * RequestBuilder with the request options as chainable calls (annotation-processor form; only the
 * options the app uses).
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copying constructor: a builder for transcodeClass that starts from another builder's
     * settings.
     */
    GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * GlideRequests.as uses this one, passing itself as the manager that owns the request.
     */
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // The download-only form of this request is a File-typed copy of it with
        // DOWNLOAD_ONLY_OPTIONS applied; the apply override keeps the result typed as
        // GlideRequest<File>.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    public GlideRequest<TranscodeType> placeholder(@DrawableRes int id) {
        // getMutableOptions can hand back a fresh copy instead of the builder's own options, so
        // the changed options must be stored back in requestOptions or the setting is lost.
        requestOptions = getMutableOptions().placeholder(id);
        return this;
    }

    public GlideRequest<TranscodeType> error(@DrawableRes int id) {
        requestOptions = getMutableOptions().error(id);
        return this;
    }

    public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        requestOptions = getMutableOptions().diskCacheStrategy(strategy);
        return this;
    }

    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        requestOptions = getMutableOptions().onlyRetrieveFromCache(flag);
        return this;
    }

    public GlideRequest<TranscodeType> priority(Priority priority) {
        requestOptions = getMutableOptions().priority(priority);
        return this;
    }

    /**
     * Requests the image decoded at this width and height in pixels instead of the size of the
     * target view.
     */
    public GlideRequest<TranscodeType> override(int width, int height) {
        requestOptions = getMutableOptions().override(width, height);
        return this;
    }

    /**
     * The option and its value share T, so a value of the wrong type does not compile.
     */
    public <T> GlideRequest<TranscodeType> set(Option<T> option, T value) {
        requestOptions = getMutableOptions().set(option, value);
        return this;
    }

    public GlideRequest<TranscodeType> centerCrop() {
        requestOptions = getMutableOptions().centerCrop();
        return this;
    }

    public GlideRequest<TranscodeType> fitCenter() {
        requestOptions = getMutableOptions().fitCenter();
        return this;
    }

    /**
     * One bitmap transformation applied to the decoded image.
     */
    public GlideRequest<TranscodeType> transform(Transformation<Bitmap> transformation) {
        requestOptions = getMutableOptions().transform(transformation);
        return this;
    }

    @SafeVarargs
    public final GlideRequest<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        requestOptions = getMutableOptions().transforms(transformations);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions options) {
        // RequestBuilder.apply returns the same builder, so the cast always holds for a
        // GlideRequest.
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    @Override
    public GlideRequest<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> options) {
        return (GlideRequest<TranscodeType>) super.transition(options);
    }

    @Override
    public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        // load only sets the model; the request starts when the builder is passed to into or
        // submit.
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        return (GlideRequest<TranscodeType>) super.load(string);
    }
}
