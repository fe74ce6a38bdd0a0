/*
 * Gson model of the packs catalog answer. Because it extends APIResponse, it also carries status
 * and cache state. The providers, the three pack lists and the additional stamps all start as
 * empty lists, so a JSON key that is absent leaves an empty list rather than null. The getters
 * return these lists themselves, so any change a caller makes also changes the response.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;
import com.nordeno.android.sdk.models.PackIconImage;

import java.util.ArrayList;

/**
 * The packs catalog: its providers, the sticker, overlay and border packs with their versions, and
 * stamps added from other providers.
 */
public class PacksResponse extends APIResponse {

    @SerializedName("providers")
    private ArrayList<PackProvider> providers = new ArrayList<>();

    @SerializedName("stickers")
    private ArrayList<PackItem> stickers = new ArrayList<>();

    @SerializedName("overlays")
    private ArrayList<PackItem> overlays = new ArrayList<>();

    @SerializedName("borders")
    private ArrayList<PackItem> borders = new ArrayList<>();

    /**
     * There is one version number per pack kind, and each is 0 when its key is absent.
     */
    @SerializedName("stickers_version")
    private int stickersVersion;

    @SerializedName("overlays_version")
    private int overlaysVersion;

    @SerializedName("borders_version")
    private int bordersVersion;

    /**
     * Uses the same PackIconImage element type that StampsItemsResponse lists.
     */
    @SerializedName("additional_stamps")
    private ArrayList<PackIconImage> additionalStamps = new ArrayList<>();

    public ArrayList<PackProvider> getProviders() {
        return providers;
    }

    public ArrayList<PackItem> getStickers() {
        return stickers;
    }

    public ArrayList<PackItem> getOverlays() {
        return overlays;
    }

    public ArrayList<PackItem> getBorders() {
        return borders;
    }

    public int getStickersVersion() {
        return stickersVersion;
    }

    public int getOverlaysVersion() {
        return overlaysVersion;
    }

    public int getBordersVersion() {
        return bordersVersion;
    }

    public ArrayList<PackIconImage> getAdditionalStamps() {
        return additionalStamps;
    }
}
