/*
 * Adapts a list of Album objects for a list view by creating one AlbumImageView per row and
 * handing each row its album together with the oneImage flag that was fixed at construction.
 */
package com.nordeno.android.sdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordeno.android.sdk.api.model.Album;
import com.nordeno.android.sdk.ui.views.AlbumImageView;

import java.util.List;

public class AlbumImagesAdapter extends FastListAdapter<Album> {
    /**
     * Set once in the constructor and passed unchanged to every AlbumImageView.setData call, so
     * all rows of one adapter share the same mode.
     */
    private boolean oneImage = false;

    public AlbumImagesAdapter(Context context, List<Album> data, boolean oneImage) {
        super(context, data);
        this.oneImage = oneImage;
    }

    @Override
    public View getNewView(Context context, ViewGroup parent, int position) {
        return new AlbumImageView(context);
    }

    @Override
    protected void setData(View view, Album data, int position) {
        ((AlbumImageView) view).setData(data, oneImage);
    }

    /**
     * No-op: an update leaves the row exactly as setData left it.
     */
    @Override
    protected void updateData(View view, Album data) {
    }
}
