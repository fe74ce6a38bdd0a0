/*
 * Gson model of one filter: its vertex and fragment shader strings, texture, thumbnail and nested
 * sub-filters, plus flags for visibility, enabling and use on video or pictures.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A filter of the filters catalog: its shaders, its texture, the filters it is built from, where
 * it may be used, and its version (a new version drops the cached shaders and texture).
 */
public class FilterItem implements Serializable {

    @SerializedName("key")
    private String key;

    /**
     * Stays 0 when the JSON has no version.
     */
    @SerializedName("version")
    private int version;

    @SerializedName("vertex")
    private String vertex;

    @SerializedName("fragment")
    private String fragment;

    @SerializedName("texture")
    private String texture;

    /**
     * Sub-filters are of the same type, so filters can nest to any depth. The list is null when
     * the JSON has no "filters" key.
     */
    @SerializedName("filters")
    private List<FilterItem> filters;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * All four flags default to true. The class has an implicit no-argument constructor, so Gson
     * runs these initializers, and a filter whose JSON omits the flags stays visible, enabled and
     * allowed on both video and pictures.
     */
    @SerializedName("visible")
    private boolean visible = true;

    @SerializedName("enabled")
    private boolean enabled = true;

    @SerializedName("video")
    private boolean video = true;

    @SerializedName("picture")
    private boolean picture = true;

    private String contentUrl;

    public String getKey() {
        return key;
    }

    public int getVersion() {
        return version;
    }

    public String getVertex() {
        return vertex;
    }

    public String getFragment() {
        return fragment;
    }

    public String getTexture() {
        return texture;
    }

    public List<FilterItem> getFilters() {
        return filters;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isPicture() {
        return picture;
    }
}
