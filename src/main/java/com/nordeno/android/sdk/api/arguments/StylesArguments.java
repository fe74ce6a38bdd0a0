/*
 * Requests the styles catalog, expecting a StylesResponse, with caching turned on under the fixed
 * key "styles" and the base class's one-day TTL.
 */
package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.StylesResponse;

import java.lang.reflect.Type;

/**
 * The styles catalog.
 */
public class StylesArguments extends ServiceArguments {

    public StylesArguments() {
        this.cache = true;
        this.cacheKey = "styles";
    }

    @Override
    public Type getType() {
        return StylesResponse.class;
    }
}
