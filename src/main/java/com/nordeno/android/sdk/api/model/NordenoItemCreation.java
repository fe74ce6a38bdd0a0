package com.nordeno.android.sdk.api.model;

import com.google.a.a.c_2;
import com.nordeno.android.sdk.db.ItemCreation;

import java.io.Serializable;

/**
 * Package-private, and built only from an ItemCreation. It has no getters or setters.
 */
class NordenoItemCreation implements Serializable{


    @c_2(a = "id")
    private String itemKey;
    private String type;

    public NordenoItemCreation(ItemCreation itemCreation) {
        itemKey = itemCreation.getId();
        type = itemCreation.getType();
    }
}
