/*
 * Package-private serializable copy of one ItemCreation's id and type, with the id sent under the
 * JSON key "id".
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;
import com.nordeno.android.sdk.db.ItemCreation;

import java.io.Serializable;

class NordenoItemCreation implements Serializable{


    @SerializedName("id")
    private String itemKey;
    private String type;

    public NordenoItemCreation(ItemCreation itemCreation) {
        itemKey = itemCreation.getId();
        type = itemCreation.getType();
    }
}
