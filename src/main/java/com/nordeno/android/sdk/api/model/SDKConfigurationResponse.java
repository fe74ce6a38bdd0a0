/*
 * Gson model of the remote SDK configuration answer. It holds the analytics switch, tracking id
 * and dispatch period, and the URLs of the packs, filters and styles catalogs.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The SDK's remote configuration: Google Analytics settings and where the packs, filters and
 * styles catalogs are.
 */
public class SDKConfigurationResponse extends APIResponse {

    /**
     * isGoogleAnalyticsEnabled() returns false when this key is absent.
     */
    @SerializedName("google_analytics_enabled")
    private boolean googleAnalyticsEnabled;

    @SerializedName("google_analytics_id")
    private String googleAnalyticsId;

    /**
     * Seconds.
     */
    @SerializedName("analytics_dispatch_period")
    private long analyticsDispatchPeriod = 1800;

    /**
     * Each of the three catalog URLs stays null when its key is absent.
     */
    @SerializedName("packs_url")
    private String packsUrl;

    @SerializedName("filters_url")
    private String filtersUrl;

    @SerializedName("styles_url")
    private String stylesUrl;

    public boolean isGoogleAnalyticsEnabled() {
        return googleAnalyticsEnabled;
    }

    public String getGoogleAnalyticsId() {
        return googleAnalyticsId;
    }

    /**
     * Returns 1800 seconds (thirty minutes) when the JSON omits the period.
     */
    public long getAnalyticsDispatchPeriod() {
        return analyticsDispatchPeriod;
    }

    public String getPacksUrl() {
        return packsUrl;
    }

    public String getFiltersUrl() {
        return filtersUrl;
    }

    public String getStylesUrl() {
        return stylesUrl;
    }
}
