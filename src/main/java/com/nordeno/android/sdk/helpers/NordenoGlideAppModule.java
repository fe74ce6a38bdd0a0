package com.nordeno.android.sdk.helpers;

import com.bumptech.glide.module.AppGlideModule;

/**
 * An empty module is enough: its presence lets Glide's annotation processor generate the app-level
 * API.
 */
public class NordenoGlideAppModule extends AppGlideModule {
}
