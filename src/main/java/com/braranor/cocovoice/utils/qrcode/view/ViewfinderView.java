/*
 * Paints the scan overlay from the framing rectangle that CameraManager supplies: four shade
 * rectangles around it, eight short bars forming L-shaped corner marks, and a 2 dp line whose top
 * moves down 3 dp per draw and wraps back to the frame top. The line drives its own animation by
 * asking from onDraw for a redraw of the frame area 30 ms later. Hiding it with setLineVisible
 * therefore stops that loop until something else invalidates the view.
 */
package com.braranor.cocovoice.utils.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.braranor.cocovoice.utils.qrcode.camera.CameraManager;

/**
 * Drawn over the camera preview: the screen is shaded outside the framing square, which gets
 * corner marks and a scanning line that moves down it.
 */
public class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 30L;
    /**
     * At density 2 this is 6 px per redraw, so the line takes about 82 redraws, at least 2.5 s, to
     * cross a 500 px frame.
     */
    private static final int LINE_STEP_DP = 3;

    private final Paint shadePaint = new Paint();
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * -1 lies above any frame on screen, so the first draw starts the line at the frame top.
     */
    private int lineTop = -1;
    private boolean lineVisible = true;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(0x60000000);
        markPaint.setColor(0xFF009BDF);
    }

    /** Shows or hides the moving scan line (hidden while there is no network). */
    public void setLineVisible(boolean visible) {
        lineVisible = visible;
        invalidate();
    }

    /** Draws the viewfinder afresh. */
    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CameraManager manager = CameraManager.get();
        // Without a CameraManager nothing is drawn, not even the shade.
        if (manager == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        // The top and bottom bands span the full width, while the side strips only span the
        // frame's height, so the four rectangles never overlap.
        canvas.drawRect(0, 0, width, frame.top, shadePaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, shadePaint);
        canvas.drawRect(0, frame.bottom, width, height, shadePaint);

        float corner = 16 * density;
        float thick = 4 * density;
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, markPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, markPaint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, markPaint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, markPaint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, markPaint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, markPaint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, markPaint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, markPaint);

        if (!lineVisible) {
            return;
        }
        // Restart at the top when the line is above the frame (first draw, or the frame moved) or
        // has reached the bottom marks; with a frame from 100 to 600 at density 2, it restarts
        // once lineTop reaches 592.
        if (lineTop < frame.top || lineTop >= frame.bottom - thick) {
            lineTop = frame.top;
        } else {
            lineTop += (int) (LINE_STEP_DP * density);
        }
        canvas.drawRect(frame.left + thick, lineTop, frame.right - thick, lineTop + density * 2, markPaint);
        // Only the frame area is redrawn, because the shade outside it does not change between
        // steps.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
