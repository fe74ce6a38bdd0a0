/*
 * Request manager that hands out GlideRequest builders instead of plain RequestBuilders, so
 * callers can chain the extended request API. It also makes sure any request options it stores are
 * GlideOptions.
 */
package com.nordeno.android.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @NonNull
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Every typed builder starts here; the casts in asBitmap, asDrawable and load depend on
        // the superclass creating its builders through this method.
        return new GlideRequest<>(glide, this, resourceClass);
    }

    @NonNull
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
    /*
     * Override this method to make sure the RequestManager only accepts our extended
     * GlideOptions. Options that aren't already GlideOptions are wrapped in a new
     * GlideOptions instance.
     */
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // Applying toSet onto a fresh GlideOptions carries its settings over, so code that
            // later treats the stored options as GlideOptions does not fail.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
