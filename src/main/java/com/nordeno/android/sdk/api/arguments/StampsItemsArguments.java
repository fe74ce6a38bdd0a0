/*
 * Requests one provider's stamps, expecting a StampsItemsResponse. The caller chooses whether the
 * answer is cached, and the cache key is built from the provider's name.
 */
package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.PackProvider;
import com.nordeno.android.sdk.api.model.StampsItemsResponse;

import java.lang.reflect.Type;

/**
 * The stamps of one partner provider, cached per provider name.
 */
public class StampsItemsArguments extends ServiceArguments {

    private final PackProvider provider;

    public StampsItemsArguments(boolean cache, PackProvider provider) {
        this.cache = cache;
        this.provider = provider;
        // The key is "stampsItems" plus the name, so a provider named "demo" gets
        // "stampsItemsdemo". A null provider throws NullPointerException here.
        this.cacheKey = String.format("stampsItems%1$s", provider.getName());
    }

    public PackProvider getProvider() {
        return provider;
    }

    @Override
    public Type getType() {
        return StampsItemsResponse.class;
    }
}
