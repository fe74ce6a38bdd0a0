/*
 * Gson model of a sticker-pack list, read from the "sticker_packs" key, with a fixed cache
 * lifetime.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FeeligoPacksResponse extends APIResponse {

    /**
     * 24 * 60 * 60 = 86400 seconds (one day), used for both the request TTL and
     * getCacheTimeSeconds.
     */
    public static final long TTL = 24 * 60 * 60;

    @SerializedName("sticker_packs")
    public List<FeeligoStickerPack> stickerPacks;

    public static long getTTL() {
        return TTL;
    }

    public List<FeeligoStickerPack> getStickerPacks() {
        return this.stickerPacks;
    }

    @Override
    public long getCacheTimeSeconds() {
        return FeeligoPacksResponse.getTTL();
    }
}
