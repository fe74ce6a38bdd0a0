/*
 * Draws a translucent white guide grid over whatever lies beneath it, in the mode set by setMode
 * or cycled by nextMode. Each change invalidates the view so onDraw repaints. Both grid modes draw
 * four lines, two vertical and two horizontal, placed symmetrically at a fraction of the size and
 * at one minus that fraction.
 */
package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide lines over the camera preview.
 */
public class CameraGridView extends View {

    /**
     * NONE: no lines; THIRDS: two lines each way at a third; PHI: at the golden ratio (0.382).
     */
    public enum GridModes {
        NONE, THIRDS, PHI
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GridModes mode = GridModes.NONE;

    public CameraGridView(Context context) {
        this(context, null);
    }

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 128 of 255, so the lines are about half transparent.
        paint.setColor(Color.argb(128, 255, 255, 255));
        // One pixel per density unit, but at least one pixel on low-density screens.
        paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    public GridModes getMode() {
        return mode;
    }

    public void setMode(GridModes mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * NONE, THIRDS, PHI, then NONE again.
     */
    public GridModes nextMode() {
        // Wraps by modulo over the enum values: PHI has ordinal 2, 2 + 1 = 3, and 3 % 3 = 0 gives
        // NONE.
        setMode(GridModes.values()[(mode.ordinal() + 1) % GridModes.values().length]);
        return mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == GridModes.NONE) {
            return;
        }
        // Example on a 900 px wide view: THIRDS puts the vertical lines at 300 and 600, PHI at
        // about 343.8 and 556.2.
        float part = mode == GridModes.THIRDS ? 1f / 3f : 0.382f;
        float width = getWidth();
        float height = getHeight();
        canvas.drawLine(width * part, 0, width * part, height, paint);
        canvas.drawLine(width * (1 - part), 0, width * (1 - part), height, paint);
        canvas.drawLine(0, height * part, width, height * part, paint);
        canvas.drawLine(0, height * (1 - part), width, height * (1 - part), paint);
    }
}
