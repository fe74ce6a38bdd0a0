/*
 * Draws a horizontal seek bar with a faint track, a filled part up to the progress and a round
 * thumb at its end, and lets a touch drag the thumb. Progress is kept in 0..1 by setProgress,
 * which both touch handling and callers go through. onDraw maps progress onto the span between the
 * padding, shrunk by the thumb radius at each end. While a finger is down only the drawing follows
 * it; the delegate hears the final value once, on ACTION_UP, and isDragging reports whether a drag
 * is in progress.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The progress bar of a music message: a track, the played part and a thumb. Dragging the thumb
 * tells the delegate the new progress (0 to 1) when the finger is lifted.
 */
public class SeekBarView extends View {

    public interface ProgressListener {
        void onProgressChanged(float progress);
    }

    /** A ProgressListener under the name the chat music item uses. */
    public interface SeekBarDelegate extends ProgressListener {
        /**
         * An implementer writes only onSeekBarDrag, and the default onProgressChanged below routes
         * the bar's callback to it, so it can be passed to setDelegate.
         */
        void onSeekBarDrag(float progress);

        @Override
        default void onProgressChanged(float progress) {
            onSeekBarDrag(progress);
        }
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Sets the thumb size, the inset of both track ends and the measured height; at density 2 the
     * radius is 12px, so the track starts 12px inside the padding.
     */
    private final float thumbRadius;
    private ProgressListener delegate;
    private float progress;
    private boolean dragging;

    public SeekBarView(Context context) {
        this(context, null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 6 * density;
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeWidth(2 * density);
        trackPaint.setColor(0x33000000);
        progressPaint.setColor(Color.WHITE);
    }

    public void setDelegate(ProgressListener delegate) {
        this.delegate = delegate;
    }

    /** Colours for a message from someone else. */
    public void setBlueColor() {
        // The track uses the same blue as the played part, at alpha 0x33 instead of 0xFF.
        trackPaint.setColor(0x33009BDF);
        progressPaint.setColor(0xFF009BDF);
        invalidate();
    }

    public void useBlueTheme() {
        setBlueColor();
    }

    public boolean isDragging() {
        return dragging;
    }

    public void setProgress(float progress) {
        // Clamps the value, so 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the thumb's diameter plus the vertical padding; resolveSize may still
        // shrink it under an AT_MOST spec.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float y = getHeight() / 2f;
        // With width 200, no padding and radius 12, left is 12 and right is 188, so progress 0.5
        // puts the thumb at x 100.
        float x = left + (right - left) * progress;
        canvas.drawLine(left, y, right, y, trackPaint);
        canvas.drawLine(left, y, x, y, progressPaint);
        canvas.drawCircle(x, y, thumbRadius, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        // When the view is too narrow for the thumb at both ends, the division below would be by
        // zero or a negative number. Returning false on ACTION_DOWN also means no later events of
        // that gesture reach this view.
        if (right <= left) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                // Stops a scrolling parent from taking the gesture over while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Maps the finger back to a fraction: in the 200px example, x 56 gives (56 - 12) /
                // 176 = 0.25; positions past either end are clamped.
                setProgress((event.getX() - left) / (right - left));
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress((event.getX() - left) / (right - left));
                return true;
            case MotionEvent.ACTION_UP:
                setProgress((event.getX() - left) / (right - left));
                dragging = false;
                if (delegate != null) {
                    delegate.onProgressChanged(progress);
                }
                return true;
            // A cancelled drag ends without telling the delegate.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
