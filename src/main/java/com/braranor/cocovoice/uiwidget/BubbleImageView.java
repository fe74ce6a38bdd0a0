/*
 * onDraw clips the canvas to a rounded rectangle the size of the view and lets ImageViewEx draw
 * inside it, so the picture's corners are cut away.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.braranor.cocovoice.uiwidget.image.ImageViewEx;

/**
 * An ImageViewEx (it loads pictures from URLs) drawn inside a chat bubble: a rectangle with
 * rounded corners.
 */
public class BubbleImageView extends ImageViewEx {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float cornerRadius;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, e.g. 24px at density 3.
        cornerRadius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        // save and restore keep the clip from outliving this draw.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
