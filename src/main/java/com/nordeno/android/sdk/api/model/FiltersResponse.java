package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The filters catalog: its filters, where their thumbnails (baseUrl) and shader files
 * (contentUrl) are, and its version.
 */
public class FiltersResponse extends APIResponse {

    @SerializedName("filters")
    private ArrayList<FilterItem> filters = new ArrayList<>();

    @SerializedName("base_url")
    private String baseUrl;

    @SerializedName("content_url")
    private String contentUrl;

    @SerializedName("version")
    private int filtersVersion;

    public ArrayList<FilterItem> getFilters() {
        return filters;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public int getFiltersVersion() {
        return filtersVersion;
    }
}
