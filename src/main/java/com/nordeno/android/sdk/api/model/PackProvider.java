package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A source of content packs ("nordeno" or a partner) and the base URL its files are under.
 */
public class PackProvider implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("base_url")
    private String baseUrl;

    public String getName() {
        return name;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
