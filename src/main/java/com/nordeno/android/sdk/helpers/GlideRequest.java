/*
 * Wraps Glide's RequestBuilder so that option setters can be called on the request itself. Each
 * setter goes through options(), which replaces the builder's options with a GlideOptions copy the
 * first time. The setter then stores its result back in requestOptions and returns this. The
 * listener and load overrides only narrow the return type.
 */
package com.nordeno.android.sdk.helpers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;

/**
 * A Glide request of the SDK (what Glide's annotation processor would generate for
 * NordenoGlideAppModule): a RequestBuilder whose option setters can be chained directly.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    /**
     * The options to change; GlideOptions from here on.
     */
    private GlideOptions options() {
        // Once the swap has happened, later calls find a GlideOptions and change it in place
        // without copying again.
        if (getMutableOptions() instanceof GlideOptions) {
            return (GlideOptions) getMutableOptions();
        }
        // apply copies the settings already on the builder, so options set before the swap are
        // kept.
        GlideOptions options = new GlideOptions().apply(getMutableOptions());
        // Storing the copy is what makes the setters act on this request; without it, changes
        // would go to a detached object.
        this.requestOptions = options;
        return options;
    }

    @NonNull
    public GlideRequest<TranscodeType> override(int width, int height) {
        // The setter's return value is stored rather than assumed to be the same object, so the
        // request always holds whatever instance the options setter returned.
        this.requestOptions = options().override(width, height);
        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        this.requestOptions = options().diskCacheStrategy(strategy);
        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skip) {
        this.requestOptions = options().skipMemoryCache(skip);
        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> dontAnimate() {
        this.requestOptions = options().dontAnimate();
        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> dontTransform() {
        this.requestOptions = options().dontTransform();
        return this;
    }

    @NonNull
    public GlideRequest<TranscodeType> centerCrop() {
        this.requestOptions = options().centerCrop();
        return this;
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // This narrowing cast relies on RequestBuilder returning this same builder.
        return (GlideRequest<TranscodeType>) super.listener(listener);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequest<TranscodeType> load(@Nullable String model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }
}
