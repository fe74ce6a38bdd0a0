package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.APIResponse;

import java.lang.reflect.Type;

/**
 * A request for the SDK's data service: what answer type it expects, whether and under which key
 * the answer is cached and for how long, and hooks around the answer. By default nothing is
 * cached, the answer is broadcast and not kept, and the hooks pass the answer through.
 */
public class ServiceArguments {

    /**
     * One day, in seconds.
     */
    private static final long DEFAULT_TTL = 24 * 60 * 60;

    protected boolean cache;
    protected String cacheKey;
    private long ttl = DEFAULT_TTL;
    private String requestId;

    public Type getType() {
        return APIResponse.class;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * Seconds a cached answer stays fresh.
     */
    public long getTTL() {
        return ttl;
    }

    public void setTTL(long ttl) {
        this.ttl = ttl;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public boolean useCache() {
        return cache;
    }

    public boolean saveToDb() {
        return cache;
    }

    public boolean saveResponse() {
        return false;
    }

    public boolean broadcastResult() {
        return true;
    }

    /**
     * Prepares the cached answer (an empty response when there is none) before the service
     * decides whether to fetch.
     */
    public APIResponse preProcess(APIResponse cached) {
        return cached;
    }

    public APIResponse beforeSave(APIResponse response) {
        return response;
    }

    public APIResponse afterSave(APIResponse response) {
        return response;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{cacheKey=" + cacheKey + ", requestId=" + requestId + "}";
    }
}
