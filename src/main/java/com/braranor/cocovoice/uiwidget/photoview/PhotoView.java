package com.braranor.cocovoice.uiwidget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed (pinch, double tap) and panned; see PhotoViewAttacher.
 * A single tap goes to the OnViewTapListener, a downward fling at the fitted size to the
 * OnViewCloseListener.
 */
public class PhotoView extends ImageView {

    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }

    public void setOnViewCloseListener(OnViewCloseListener listener) {
        attacher.setOnViewCloseListener(listener);
    }

    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        attacher.setOnLongClickListener(listener);
    }

    /**
     * The fit of the picture; MATRIX is kept for the zoom itself. Called by ImageView's
     * constructor too, before the attacher exists.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (attacher == null || scaleType == ScaleType.MATRIX) {
            super.setScaleType(ScaleType.MATRIX);
        } else {
            attacher.setFitType(scaleType, false);
        }
    }

    /**
     * A picture much wider than tall (width x height in px): fitted to the width of the container
     * and centred vertically, so it can be zoomed in to read.
     */
    public void setScaleByWidth(int width, int height, View container) {
        attacher.setFitType(ScaleType.FIT_CENTER, false);
    }

    /**
     * A picture much taller than wide: filled to the container's width and shown from its top, so
     * that it can be scrolled down.
     */
    public void setScaleByHeigh(int width, int height, View container) {
        attacher.setFitType(ScaleType.CENTER_CROP, true);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }
}
