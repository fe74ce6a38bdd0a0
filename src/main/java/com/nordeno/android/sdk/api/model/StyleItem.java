package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An art style the stylize service can apply: its display name, the style name the service
 * knows it by, and its thumbnail's file name.
 */
public class StyleItem implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("style_name")
    private String styleName;

    @SerializedName("thumbnail")
    private String thumbnail;

    public String getName() {
        return name;
    }

    public String getStyleName() {
        return styleName;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
