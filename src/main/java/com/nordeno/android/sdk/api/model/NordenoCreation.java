/*
 * Serializable report of one creation: its age in seconds at report time and its items, converted
 * from a db Creation and its ItemCreation rows.
 */
package com.nordeno.android.sdk.api.model;

import com.nordeno.android.sdk.db.Creation;
import com.nordeno.android.sdk.db.ItemCreation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NordenoCreation implements Serializable {

    private float hitage;
    private List<NordenoItemCreation> items = new ArrayList<>();

    public NordenoCreation(float hitage, List<NordenoItemCreation> items) {
        this.hitage = hitage;
        this.items = items;
    }

    /**
     * hitage is currentTime minus the creation's start, both in milliseconds; e.g. 1500 ms apart
     * gives 1.5f.
     */
    public NordenoCreation(long currentTime, Creation creation) {

        this.hitage = millisToFractionalSeconds(currentTime - creation.getStartCreationTime());
        // Appends to the list from the field initialiser, keeping the order getItems returns.
        for (ItemCreation itemCreation : creation.getItems()) {

            NordenoItemCreation nordenoItemCreation = new NordenoItemCreation(itemCreation);
            items.add(nordenoItemCreation);
        }
    }

    private float millisToFractionalSeconds(long millis) {

        // Converts to float before dividing so the fraction is kept; 2500 ms gives 2.5.
        return Long.valueOf(millis).floatValue() / 1000;
    }

    public float getHitage() {
        return hitage;
    }

    public void setHitage(float hitage) {
        this.hitage = hitage;
    }

    public List<NordenoItemCreation> getItems() {
        return items;
    }

    public void setItems(List<NordenoItemCreation> items) {
        this.items = items;
    }
}
