/*
 * Holds one stamp entry as two strings, an item and its thumbnails, which can be set through
 * either constructor or the setters.
 */
package com.nordeno.android.sdk.models;

public class StampsItem {

    private String item;
    private String itemThumbnails;

    /**
     * The empty constructor leaves both fields null until the setters fill them.
     */
    public StampsItem() {
    }

    public StampsItem(String item, String itemThumbnails) {
        this.item = item;
        this.itemThumbnails = itemThumbnails;
    }

    /**
     * @return
     * The item
     */
    public String getItem() {
        return item;
    }

    /**
     * @param item
     * The item
     */
    public void setItem(String item) {
        this.item = item;
    }

    /**
     * @return
     * The itemThumbnails
     */
    public String getItemThumbnails() {
        return itemThumbnails;
    }

    /**
     * @param itemThumbnails
     * The itemThumbnails
     */
    public void setItemThumbnails(String itemThumbnails) {
        this.itemThumbnails = itemThumbnails;
    }
}
