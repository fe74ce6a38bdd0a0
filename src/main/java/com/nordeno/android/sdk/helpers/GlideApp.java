package com.nordeno.android.sdk.helpers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point to the SDK's Glide requests (what Glide's annotation processor would generate for
 * NordenoGlideAppModule). Glide builds GlideRequests through the app's generated module.
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
