/*
 * Builds a grid cell from a full-size picture and a small pick-order badge pinned to the top end
 * corner. setData loads the album's thumbnail file with Glide and decides whether the badge shows,
 * using the checked state that setChecked stored earlier. For the badge to appear,
 * setChecked(true) must therefore come before setData. Checking dims the whole cell to 70%
 * opacity, and unchecking hides the badge.
 */
package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordeno.android.sdk.api.model.Album;
import com.nordeno.android.sdk.helpers.GlideApp;

import java.io.File;

/**
 * A cell of the pictures grid: the picture, square, and when several can be picked, the place of
 * a picked picture in the pick order.
 */
public class AlbumImageView extends FrameLayout implements Checkable {

    private final ImageView image;
    private final TextView order;
    private boolean checked;

    public AlbumImageView(Context context) {
        super(context);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        order = new TextView(context);
        order.setTextColor(Color.WHITE);
        // Semi-transparent black (alpha 0x99) behind the white number, so it stays readable over
        // any picture.
        order.setBackgroundColor(0x99000000);
        order.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        addView(order, params);
        // Stays hidden until setData finds the cell checked with an order above zero.
        order.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed as the height spec too, so the cell is measured as a square as
        // wide as its column.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setData(Album album, boolean oneImage) {
        if (album.getThumbnail() != null && album.getThumbnail().getSource() != null) {
            GlideApp.with(getContext()).load(new File(album.getThumbnail().getSource())).centerCrop().into(image);
        } else {
            // Without a source the image is cleared; otherwise the view would keep whatever
            // picture it showed before.
            image.setImageDrawable(null);
        }
        image.setRotation(0);
        // The badge shows only when several pictures can be picked, for a checked cell with an
        // order above 0. Example: order 3, checked and oneImage false shows "3"; order 0 or
        // oneImage true hides it.
        if (!oneImage && checked && album.getOrder() > 0) {
            order.setText(String.valueOf(album.getOrder()));
            order.setVisibility(VISIBLE);
        } else {
            order.setVisibility(GONE);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setAlpha(checked ? 0.7f : 1f);
        if (!checked) {
            // Unchecking hides the badge at once, while checking does not show it: that waits for
            // the next setData.
            order.setVisibility(GONE);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
