package com.nordeno.android.sdk.api.model;

import java.util.ArrayList;

/**
 * The assets the snaps media service found for some tags.
 */
public class SnapItemsResponse extends APIResponse {

    private ArrayList<SnapItem> items = new ArrayList<>();

    public void setItems(ArrayList<SnapItem> items) {
        this.items = items;
    }
}
