package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An asset of the snaps media service found by tag.
 */
public class SnapItem implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("url")
    private String image;

    public String getImage() {
        return image;
    }
}
