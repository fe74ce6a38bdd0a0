/*
 * Forwards Glide's module hooks to the single NordenoGlideAppModule created in the constructor, so
 * options and component registrations come from that module alone. Glide calls applyOptions while
 * it is being built and registerComponents once it exists. It asks getRequestManagerFactory for
 * the factory that builds each new RequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.nordeno.android.sdk.helpers.GlideRequests;
import com.nordeno.android.sdk.helpers.NordenoGlideAppModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module glue, as Glide's annotation processor generates it for an AppGlideModule:
 * Glide finds this class by name, applies NordenoGlideAppModule, and builds every RequestManager
 * as GlideRequests (what GlideApp.with relies on).
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final NordenoGlideAppModule appGlideModule;

    GeneratedAppGlideModuleImpl() {
        appGlideModule = new NordenoGlideAppModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whether Glide also reads modules declared in the manifest is left to the app module.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no library module is excluded from registration.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode) {
                // Each call builds a fresh GlideRequests bound to the given lifecycle and tree
                // node.
                return new GlideRequests(glide, lifecycle, treeNode);
            }
        };
    }
}
