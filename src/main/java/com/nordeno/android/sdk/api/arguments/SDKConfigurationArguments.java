package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.SDKConfigurationResponse;

import java.lang.reflect.Type;

/**
 * The SDK configuration of one client, cached per client id.
 */
public class SDKConfigurationArguments extends ServiceArguments {

    public SDKConfigurationArguments(String clientId) {
        this.cache = true;
        this.cacheKey = String.format("configuration%1$s", clientId);
    }

    @Override
    public Type getType() {
        return SDKConfigurationResponse.class;
    }
}
