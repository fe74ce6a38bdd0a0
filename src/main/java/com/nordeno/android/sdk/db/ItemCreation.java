package com.nordeno.android.sdk.db;

/**
 * One item used in a creation (a text, overlay, sticker, filter or border), kept in the
 * ITEM_CREATION table: its name or text (id) and its kind (type).
 */
public class ItemCreation {

    private String id;
    private String type;

    public ItemCreation() {
    }

    public ItemCreation(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
