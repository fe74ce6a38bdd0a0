/*
 * Keeps the shape settings in fields and applies them in two places. Each image set through the
 * image setters is wrapped by round before it reaches ImageViewEx. Each shape setter pushes its
 * new value onto the drawable already on show through updateDrawable. The scale type is copied
 * onto the wrapper both when wrapping and whenever it changes afterwards.
 */
package com.makeramen.rounded;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.braranor.cocovoice.uiwidget.image.ImageViewEx;

/**
 * An ImageViewEx that shows every picture it is given through a RoundedDrawable: with rounded
 * corners (or as an oval) and an optional border, in the view's scale type.
 */
public class RoundedImageView extends ImageViewEx {

    private float cornerRadius;
    private int borderWidth;
    private int borderColor;
    private boolean oval;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateDrawable();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        updateDrawable();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        updateDrawable();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        updateDrawable();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // round returns a drawable that is already a RoundedDrawable unchanged, so setting one
        // does not wrap it twice.
        super.setImageDrawable(round(drawable));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Calls super directly with a bitmap already wrapped by round; a null bitmap clears the
        // image.
        super.setImageDrawable(bitmap != null ? round(new BitmapDrawable(getResources(), bitmap)) : null);
    }

    @Override
    public void setImageResource(int resId) {
        // Routed through this class's setImageDrawable so resources are rounded too; a resId of 0
        // becomes null and clears the image.
        setImageDrawable(resId != 0 ? getResources().getDrawable(resId) : null);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Before any rounded image is set, only the view's scale type changes; round copies it
        // onto the wrapper later.
        if (getDrawable() instanceof RoundedDrawable) {
            ((RoundedDrawable) getDrawable()).setScaleType(scaleType);
        }
    }

    private Drawable round(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        Drawable rounded = RoundedDrawable.fromDrawable(drawable, cornerRadius, borderWidth, borderColor, oval);
        // fromDrawable may return something that is not a RoundedDrawable, and then no scale type
        // is set on it.
        if (rounded instanceof RoundedDrawable) {
            ((RoundedDrawable) rounded).setScaleType(getScaleType());
        }
        return rounded;
    }

    /**
     * Applies the current shape to the drawable on show.
     */
    private void updateDrawable() {
        Drawable drawable = getDrawable();
        if (drawable instanceof RoundedDrawable) {
            RoundedDrawable rounded = (RoundedDrawable) drawable;
            rounded.setCornerRadius(cornerRadius);
            rounded.setBorderWidth(borderWidth);
            rounded.setBorderColor(borderColor);
            rounded.setOval(oval);
            // Redraws once, after all four values are set, rather than after each one.
            invalidate();
        }
    }
}
