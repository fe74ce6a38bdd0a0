/*
 * Gson model of one sticker: its id, the provider name and an image of type FeeligoImageSize. Each
 * field is read from the JSON key of the same name.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A sticker of a Feeligo sticker pack.
 */
public class FeeligoSticker {

    @SerializedName("id")
    private String id;

    @SerializedName("provider")
    private String provider;

    @SerializedName("image")
    private FeeligoImageSize image;

    public String getId() {
        return id;
    }

    public String getProvider() {
        return provider;
    }

    public FeeligoImageSize getImage() {
        return image;
    }
}
