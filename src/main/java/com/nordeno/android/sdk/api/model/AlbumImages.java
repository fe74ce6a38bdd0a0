/*
 * Holds an album's pictures as Album entries in list order. The list starts empty, so it is null
 * only if setImages(null) is called.
 */
package com.nordeno.android.sdk.api.model;

import java.util.ArrayList;

/**
 * Pictures of an album, in order.
 */
public class AlbumImages extends APIResponse {

    private ArrayList<Album> images = new ArrayList<>();

    public ArrayList<Album> getImages() {
        return images;
    }

    public void setImages(ArrayList<Album> images) {
        this.images = images;
    }
}
