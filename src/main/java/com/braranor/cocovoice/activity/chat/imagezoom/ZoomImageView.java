package com.braranor.cocovoice.activity.chat.imagezoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * The image that flies between a chat thumbnail and the full-screen picture viewer. The caller
 * gives it two rows of values, start and end: scale x, scale y, translation x, translation y, the
 * clip on the left and right, the clip at the top, the clip at the bottom and the corner radius.
 * The clips and the radius are in screen pixels. setAnimationProgress (driven by an
 * ObjectAnimator on "animationProgress") moves the view between the two rows; 0 is the start row,
 * 1 the end row.
 */
public class ZoomImageView extends ImageView {

    private float[][] animationValues;
    private float animationProgress;
    private float clipHorizontal;
    private float clipTop;
    private float clipBottom;
    private float radius;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public void setAnimationValues(float[][] values) {
        animationValues = values;
    }

    public float getRadius() {
        return radius;
    }

    public float getAnimationProgress() {
        return animationProgress;
    }

    public void setAnimationProgress(float progress) {
        animationProgress = progress;
        if (animationValues == null) {
            return;
        }
        setScaleX(value(0));
        setScaleY(value(1));
        setTranslationX(value(2));
        setTranslationY(value(3));
        clipHorizontal = value(4);
        clipTop = value(5);
        clipBottom = value(6);
        radius = value(7);
        invalidate();
    }

    private float value(int index) {
        float start = animationValues[0][index];
        return start + (animationValues[1][index] - start) * animationProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clips are in screen pixels; the canvas is in view pixels, before the view's scale.
        float scaleX = getScaleX() == 0 ? 1 : getScaleX();
        float scaleY = getScaleY() == 0 ? 1 : getScaleY();
        clipRect.set(clipHorizontal / scaleX, clipTop / scaleY,
                getWidth() - clipHorizontal / scaleX, getHeight() - clipBottom / scaleY);
        canvas.save();
        if (radius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(clipRect, radius / scaleX, radius / scaleY, Path.Direction.CW);
            canvas.clipPath(clipPath);
        } else {
            canvas.clipRect(clipRect);
        }
        super.onDraw(canvas);
        canvas.restore();
    }
}
