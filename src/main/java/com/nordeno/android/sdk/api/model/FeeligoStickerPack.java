/*
 * Gson model of one sticker pack. The stickers list has no initializer, so it stays null when the
 * JSON has no "stickers" key.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Feeligo sticker pack and its stickers.
 */
public class FeeligoStickerPack {

    @SerializedName("id")
    private String id;

    @SerializedName("stickers")
    private List<FeeligoSticker> stickers;

    public String getId() {
        return id;
    }

    public List<FeeligoSticker> getStickers() {
        return stickers;
    }
}
