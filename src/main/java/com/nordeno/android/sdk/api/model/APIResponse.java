package com.nordeno.android.sdk.api.model;

import java.io.Serializable;

/**
 * Base of every answer the SDK's data layer gives: a status (0 for success, else an error code
 * with its message) and the cache state. A response counts as filled once initialize() has run;
 * an unfilled or invalidated response needs an update.
 */
public class APIResponse implements Serializable {

    /**
     * One day, in seconds.
     */
    private static final long DEFAULT_CACHE_TIME = 24 * 60 * 60;

    private int statusCode;
    private String statusMessage;
    private boolean initialized;

    private transient Exception exception;
    private transient boolean cache;
    private transient boolean invalidated;
    private transient String requestId;
    private transient String action;

    /**
     * Marks the response as filled with data. Subclasses that prepare their data override it and
     * call super.
     */
    public void initialize() {
        initialized = true;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public boolean needsUpdate() {
        return invalidated || !initialized;
    }

    public void invalidate() {
        invalidated = true;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setError(int statusCode, String statusMessage, Exception exception) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.exception = exception;
    }

    /**
     * A request that could not reach the server (code 88502).
     */
    public void setNetworkError(String message) {
        setError(88502, message, null);
    }

    /**
     * How long a cached copy of this response stays fresh, in seconds.
     */
    public long getCacheTimeSeconds() {
        return DEFAULT_CACHE_TIME;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + statusCode + (statusMessage != null ? " " + statusMessage : "")
                + (exception != null ? " " + exception : "") + ", cache=" + cache + "}";
    }
}
