package com.nordeno.android.sdk.imageloader;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.nordeno.android.sdk.SDKApplication;

/**
 * Loads the SDK's drawables for its RemoteImageViews and keeps the recent ones in memory until
 * destroy() drops them.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    private final LruCache<Integer, Drawable.ConstantState> resources = new LruCache<>(16);

    public static ImageLoader get() {
        return instance;
    }

    /**
     * A new drawable of the resource (a copy of the cached one when there is one).
     */
    public Drawable loadResource(int resId) {
        Drawable.ConstantState state = resources.get(resId);
        if (state != null) {
            return state.newDrawable(SDKApplication.getContext().getResources());
        }
        Drawable drawable = SDKApplication.getContext().getResources().getDrawable(resId);
        if (drawable.getConstantState() != null) {
            resources.put(resId, drawable.getConstantState());
        }
        return drawable;
    }

    /**
     * Drops the cached drawables.
     */
    public void destroy() {
        resources.evictAll();
    }
}
