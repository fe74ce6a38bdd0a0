/*
 * Binds Album objects to AlbumListImageView rows, using the endless variant of the fast list
 * adapter. Each row gets only its album; no other state is kept here.
 */
package com.nordeno.android.sdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordeno.android.sdk.api.model.Album;
import com.nordeno.android.sdk.ui.views.AlbumListImageView;

import java.util.List;

public class AlbumsAdapter extends FastListEndlessAdapter<Album> {
    public AlbumsAdapter(Context context, List<Album> data) {
        super(context, data);
    }

    @Override
    public View getNewView(Context context, ViewGroup parent, int position) {
        return new AlbumListImageView(context);
    }

    /**
     * The cast relies on every row view having been built by getNewView above.
     */
    @Override
    protected void setData(View view, Album data, int position) {
        ((AlbumListImageView) view).setData(data);
    }

    /**
     * Deliberately empty, so updates keep whatever setData bound.
     */
    @Override
    protected void updateData(View view, Album data) {
    }
}
