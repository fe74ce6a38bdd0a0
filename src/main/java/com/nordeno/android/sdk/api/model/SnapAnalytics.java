package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An event reported to the snaps media service: what was done with which asset.
 */
public class SnapAnalytics implements Serializable {

    @SerializedName("action")
    private String action;

    @SerializedName("label")
    private String label;

    public SnapAnalytics(String action, String label) {
        this.action = action;
        this.label = label;
    }
}
