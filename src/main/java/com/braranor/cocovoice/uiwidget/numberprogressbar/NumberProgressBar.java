/*
 * Draws a thin horizontal bar in three pieces from left to right: the reached part, the
 * whole-number percentage, then the unreached part. The text sits just past the reached end, so it
 * moves along the bar as progress grows. setProgress stores the value, redraws and tells the
 * ProgressListener. onMeasure makes the view tall enough for the taller of the text and the bar.
 */
package com.braranor.cocovoice.uiwidget.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with the percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {

    /**
     * Nothing in this class changes max, so it stays 100 and percentages equal progress.
     */
    private int max = 100;
    private int progress;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float textOffset;
    private ProgressListener listener;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar height (2dp) and the gap on each side of the text (3dp) are converted to pixels;
        // at density 3 they are 6px and 9px.
        float density = getResources().getDisplayMetrics().density;
        barHeight = 2 * density;
        textOffset = 3 * density;
        reachedPaint.setColor(0xFF009BDF);
        unreachedPaint.setColor(0xFFCCCCCC);
        textPaint.setColor(0xFF009BDF);
        // 10sp uses scaledDensity, so the text follows the user's font-size setting as well as
        // screen density.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgressTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setProgressTextSize(float size) {
        // The measured height depends on the text height, so a size change needs a new layout as
        // well as a redraw.
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setReachedBarColor(int color) {
        reachedPaint.setColor(color);
        invalidate();
    }

    public void setOnProgressBarListener(ProgressListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Out-of-range values are dropped, not clamped: the stored progress stays as it was and
        // the listener is not called.
        if (progress < 0 || progress > max) {
            return;
        }
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(progress, max);
        }
    }

    public void incrementProgressBy(int by) {
        // Only the upper end is clamped here: at 95 with by 10 the result is 100. A total below
        // zero is dropped by setProgress.
        setProgress(Math.min(max, progress + by));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // descent minus ascent gives the full text height; resolveSize then lets an exact or
        // at-most parent spec limit it.
        int height = (int) Math.max(textPaint.descent() - textPaint.ascent(), barHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division truncates, so 2 of 3 gives 66%, not 67%.
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The track leaves room for the text and both gaps, so at 100% the text ends exactly at
        // the right edge. With left 0, right 300, text 30 and gap 9, the track is 252px; progress
        // 50 puts reachedEnd at 126.
        float reachedEnd = left + (right - left - textWidth - textOffset * 2) * progress / max;
        if (progress > 0) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the text is centred on centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At 100% unreachedStart equals right, so no grey part is drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
