package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.PacksResponse;

import java.lang.reflect.Type;

/**
 * The packs catalog, or with custom set the client's own custom content catalog; each is cached
 * under its own key.
 */
public class PacksArguments extends ServiceArguments {

    public PacksArguments(boolean custom) {
        this.cache = true;
        this.cacheKey = custom ? "customPacks" : "packs";
    }

    @Override
    public Type getType() {
        return PacksResponse.class;
    }
}
