/*
 * Answer to a StampsItemsArguments request: an APIResponse holding the provider's stamps. The list
 * starts empty, and the getter returns the list itself rather than a copy.
 */
package com.nordeno.android.sdk.api.model;

import com.nordeno.android.sdk.models.PackIconImage;

import java.util.ArrayList;

/**
 * The stamps a partner provider offers.
 */
public class StampsItemsResponse extends APIResponse {

    private ArrayList<PackIconImage> stampsItems = new ArrayList<>();

    public ArrayList<PackIconImage> getStampsItems() {
        return stampsItems;
    }
}
