/*
 * Gson model of the styles catalog answer. The styles list starts empty, while baseUrl stays null
 * and the version stays 0 when the JSON lacks them.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The styles catalog: its styles, where their thumbnails are, and its version.
 */
public class StylesResponse extends APIResponse {

    @SerializedName("styles")
    private ArrayList<StyleItem> styles = new ArrayList<>();

    @SerializedName("base_url")
    private String baseUrl;

    @SerializedName("version")
    private int stylesVersion;

    public ArrayList<StyleItem> getStyles() {
        return styles;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getStylesVersion() {
        return stylesVersion;
    }
}
