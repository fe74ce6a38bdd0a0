/*
 * Lays out one albums-list row horizontally: a fixed square cover sized from the style-icon
 * dimension, then a label that takes the remaining width. setData writes the name and picture
 * count into the label. It also loads the album's thumbnail file into the cover with Glide,
 * clearing the cover when there is no thumbnail source.
 */
package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.api.model.Album;
import com.nordeno.android.sdk.helpers.GlideApp;
import com.nordeno.android.sdk.helpers.ResourcesHelper;

import java.io.File;
import java.util.Locale;

/**
 * A row of the albums list: the album's cover, its name and how many pictures it has.
 */
public class AlbumListImageView extends LinearLayout {

    private final ImageView cover;
    private final TextView name;

    public AlbumListImageView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int spacing = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_medium_spacing);
        setPadding(spacing, spacing, spacing, spacing);
        int size = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_style_icon);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(size, size));
        name = new TextView(context);
        // Zero width with weight 1 lets the label fill whatever the cover and padding leave, so a
        // long name does not push the row wider.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        // The gap between cover and label equals the row padding.
        params.leftMargin = spacing;
        addView(name, params);
    }

    public void setData(Album album) {
        // Formatted with the default locale: name "Camera" and count 42 give "Camera (42)".
        name.setText(String.format(Locale.getDefault(), "%1$s (%2$d)", album.getName(), album.getCount()));
        if (album.getThumbnail() != null && album.getThumbnail().getSource() != null) {
            GlideApp.with(getContext()).load(new File(album.getThumbnail().getSource())).centerCrop().into(cover);
        } else {
            // Without a source the cover is emptied, so it does not keep an earlier album's
            // picture.
            cover.setImageDrawable(null);
        }
    }
}
