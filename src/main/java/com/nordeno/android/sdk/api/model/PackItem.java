/*
 * Gson model of one catalog pack: its name, keyword, provider name, thumbnail URL, display order,
 * stamp count and version.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A sticker, overlay or border pack as the packs catalog lists it.
 */
public class PackItem implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("keyword")
    private String keyword;

    @SerializedName("provider")
    private String provider;

    @SerializedName("thumbnail")
    private String thumbnailUrl;

    /**
     * This is the only field with a setter, so code can reorder packs after parsing. It is 0 when
     * the JSON omits it.
     */
    @SerializedName("order")
    private int order;

    /**
     * Read from the "stamps" key as a number of stamps, not as the stamps themselves.
     */
    @SerializedName("stamps")
    private int stampsCount;

    @SerializedName("version")
    private int version;

    public String getName() {
        return name;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getProvider() {
        return provider;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getStampsCount() {
        return stampsCount;
    }

    public int getVersion() {
        return version;
    }
}
