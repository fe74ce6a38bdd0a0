/*
 * Empty AppGlideModule that lets Glide's annotation processor find the app module.
 */
package com.nordeno.android.sdk.helpers;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class NordenoGlideAppModule extends AppGlideModule {
}
