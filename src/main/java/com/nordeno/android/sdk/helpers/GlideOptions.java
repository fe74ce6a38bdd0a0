/*
 * Extends Glide's RequestOptions and overrides the seven option setters the SDK uses, only to
 * narrow their return type so that chains keep GlideOptions. Each override calls the superclass
 * method and casts its result.
 */
package com.nordeno.android.sdk.helpers;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * The SDK's Glide request options (what Glide's annotation processor would generate for
 * NordenoGlideAppModule): RequestOptions whose setters keep the GlideOptions type.
 */
public final class GlideOptions extends RequestOptions {

    @NonNull
    @Override
    public GlideOptions apply(@NonNull RequestOptions other) {
        // The cast depends on the superclass returning an object of this same runtime class.
        return (GlideOptions) super.apply(other);
    }

    @NonNull
    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @NonNull
    @Override
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @NonNull
    @Override
    public GlideOptions dontAnimate() {
        return (GlideOptions) super.dontAnimate();
    }

    @NonNull
    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @NonNull
    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }
}
