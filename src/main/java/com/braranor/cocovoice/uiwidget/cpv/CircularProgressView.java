/*
 * Draws a 270-degree arc that turns once per second in a square of 32dp by default. The angle is
 * not stored: each onDraw computes it from the time since construction, then asks for another
 * frame while the view is VISIBLE.
 */
package com.braranor.cocovoice.uiwidget.cpv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.braranor.baba.R;

/**
 * An indeterminate progress ring: an arc that turns while the view is shown.
 */
public class CircularProgressView extends View {

    /**
     * A wish only; resolveSize lets the parent's spec cap it.
     */
    private static final int DEFAULT_SIZE_DP = 32;
    /** Milliseconds for one turn. */
    private static final int TURN_DURATION = 1000;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final long startTime = SystemClock.uptimeMillis();

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.color_009bdf));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke width keeps the stroke inside the view.
        float inset = paint.getStrokeWidth() / 2;
        // The smaller side keeps the ring round; on a non-square view it sits in the top-left
        // corner.
        float size = Math.min(getWidth(), getHeight());
        bounds.set(inset, inset, size - inset, size - inset);
        // After 2500 ms, elapsed is 500, so the arc starts at 180 degrees.
        long elapsed = (SystemClock.uptimeMillis() - startTime) % TURN_DURATION;
        float start = 360f * elapsed / TURN_DURATION;
        canvas.drawArc(bounds, start, SWEEP_ANGLE, false, paint);
        if (getVisibility() == VISIBLE) {
            // The next frame turns the arc on.
            postInvalidateOnAnimation();
        }
    }
}
