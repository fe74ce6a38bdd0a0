/*
 * Shows one pack's thumbnail, loaded with Glide, and keeps the pack and its index for the picker.
 * The checked state shows only through opacity: full when checked, half otherwise. Callers set the
 * position and data, then choose full or fixed sizing.
 */
package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.GlideApp;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.models.PackFile;

/**
 * A tab of the stamps picker showing one pack's thumbnail; the checked tab is the pack on show.
 */
public class PackIconTab extends ImageView implements Checkable {

    private PackFile file;
    /**
     * Set by the caller and only stored and read back here.
     */
    private int position;
    private boolean checked;

    public PackIconTab(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        int padding = ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_xsmall_spacing);
        setPadding(padding, padding, padding, padding);
        // A new tab starts unchecked, so it is dimmed from the start to match the field's default
        // of false.
        setChecked(false);
    }

    /**
     * The tab takes the room its layout gives it.
     */
    public void setFullSize() {
        setAdjustViewBounds(false);
    }

    /**
     * The tab has the standard tab width.
     */
    public void setFixedSize() {
        // Replaces any existing layout params: the tab-width dimension wide and the parent's full
        // height.
        setLayoutParams(new LinearLayout.LayoutParams(ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_tab_item_width),
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setData(PackFile file) {
        this.file = file;
        setContentDescription(file.getName());
        // With no thumbnail, nothing is loaded and the view keeps whatever image it had.
        if (file.getThumbnail() != null) {
            GlideApp.with(getContext()).load(file.getThumbnail()).into(this);
        }
    }

    public PackFile getFile() {
        return file;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setAlpha(checked ? 1f : 0.5f);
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
