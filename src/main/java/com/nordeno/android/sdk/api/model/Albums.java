/*
 * Fills the response by querying the media store for every external image, sorted by ID from
 * highest to lowest, and groups the rows by bucket display name. Each bucket becomes one Album.
 * Its cover is the first row seen for that bucket, which is the one with the highest ID, and its
 * count is the number of rows in the bucket.
 */
package com.nordeno.android.sdk.api.model;

import android.database.Cursor;
import android.provider.MediaStore;

import com.nordeno.android.sdk.SDKApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The device's picture albums (gallery buckets), read from the media store by initialize(): one
 * album per bucket name, newest picture first as its cover, with its picture count.
 */
public class Albums extends APIResponse {

    private ArrayList<Album> local = new ArrayList<>();

    @Override
    public void initialize() {
        super.initialize();
        // Cleared first so that calling initialize() again rebuilds the list instead of appending
        // to it.
        local.clear();

        String[] projection = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        };
        Cursor c = SDKApplication.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media._ID + " DESC");
        // When the cursor is null, the list stays empty even though super.initialize() has already
        // marked the response as filled.
        if (c == null) {
            return;
        }
        // Keyed by bucket name and kept in insertion order, so the albums come out ordered by
        // their highest-ID picture.
        LinkedHashMap<String, Album> albums = new LinkedHashMap<>();
        try {
            int columnSource = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int columnBucket = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            while (c.moveToNext()) {
                String name = c.getString(columnBucket);
                // Rows with no bucket name are skipped and are not counted in any album.
                if (name == null) {
                    continue;
                }
                Album album = albums.get(name);
                if (album == null) {
                    album = new Album();
                    album.setKey("albums");
                    album.setName(name);
                    Album.Image cover = new Album.Image();
                    cover.setSource(c.getString(columnSource));
                    album.setThumbnail(cover);
                    albums.put(name, album);
                }
                album.setCount(album.getCount() + 1);
            }
        } finally {
            // Closed in finally so the cursor is still released when getColumnIndexOrThrow or a
            // read throws.
            c.close();
        }
        local.addAll(albums.values());
    }

    public ArrayList<Album> getLocal() {
        return local;
    }
}
