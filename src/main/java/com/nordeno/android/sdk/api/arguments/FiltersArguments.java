/*
 * Requests the filters catalog, expecting a FiltersResponse, with caching turned on under the
 * fixed key "filters" and the base class's one-day TTL.
 */
package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.FiltersResponse;

import java.lang.reflect.Type;

/**
 * The filters catalog.
 */
public class FiltersArguments extends ServiceArguments {

    public FiltersArguments() {
        this.cache = true;
        this.cacheKey = "filters";
    }

    @Override
    public Type getType() {
        return FiltersResponse.class;
    }
}
