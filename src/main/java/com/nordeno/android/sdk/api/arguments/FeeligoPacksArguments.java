/*
 * Sets up a cached sticker-pack request: its cache key and TTL, and FeeligoPacksResponse as the
 * type to parse into.
 */
package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.FeeligoPacksResponse;

import java.lang.reflect.Type;

public class FeeligoPacksArguments extends ServiceArguments {

    public FeeligoPacksArguments(boolean cache, String keyPostfix) {
        this.cache = cache;
        // A null postfix gives the key "feeligoPacksnull".
        this.cacheKey = String.format("feeligoPacks%1$s", keyPostfix);
        this.setTTL(FeeligoPacksResponse.getTTL());
    }

    @Override
    public Type getType() {
        return FeeligoPacksResponse.class;
    }
}
