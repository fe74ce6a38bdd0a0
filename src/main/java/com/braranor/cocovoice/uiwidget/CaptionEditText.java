/*
 * Edit text that paints a caption string right after the typed text, on the same baseline, in its
 * own paint. For right-aligned gravity, the caption sits at the right edge and the text is assumed
 * to sit just before it. The caption is drawn before the editor's own content, and the setters
 * invalidate so changes show at once.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

public class CaptionEditText extends AppCompatEditText {
    private boolean enableCaption = false;
    private String captionText = "";
    private float captionTextSize;
    private int captionColor;
    /**
     * Pixel gap between the end of the typed text and the caption.
     */
    private int captionGap = 4;
    private Paint captionPaint;

    public CaptionEditText(Context context) {
        super(context);
        initCaption();
    }

    public CaptionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCaption();
    }

    public CaptionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCaption();
    }

    /**
     * The caption starts at the editor's text size, in light grey.
     */
    private void initCaption() {
        captionTextSize = getTextSize();
        captionColor = Color.LTGRAY;
        captionPaint = new Paint();
        captionPaint.setTextSize(captionTextSize);
        captionPaint.setColor(captionColor);
    }

    public void setEnableCaption(boolean enable) {
        enableCaption = enable;
        invalidate();
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
        invalidate();
    }

    public void setCaptionTextColor(int textColor) {
        captionColor = textColor;
        captionPaint.setColor(captionColor);
        invalidate();
    }

    /**
     * The value goes straight to Paint.setTextSize, so it is in pixels, not sp.
     */
    public void setCaptionTextSize(int textSize) {
        captionTextSize = textSize;
        captionPaint.setTextSize(captionTextSize);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The caption is drawn before super.onDraw, so the editor's own text and cursor paint over
        // it.
        if (enableCaption && !TextUtils.isEmpty(captionText)) {

            TextPaint textPaint = this.getPaint();
            int editorHeight =this.getMeasuredHeight();
            int editorWidth = this.getMeasuredWidth();
            float baseline = this.getBaseline();

            String text = this.getText().toString();
            // The whole text is measured as one line, so the caption follows its full width.
            float textLength = textPaint.measureText(text);

            String caption = captionText;
            float captionLength = captionPaint.measureText(caption);


            float drawTextXPos;
            // Masking with 7 keeps the horizontal gravity bits, and 5 is Gravity.RIGHT. Width 300,
            // right padding 10, text 100, gap 4 and caption 40 give x = 146. Centered text takes
            // the left branch.
            if ((GravityCompat.getAbsoluteGravity(this.getGravity(),
                    ViewCompat.getLayoutDirection(this)) & 7) == 5) {//right-aligned
                drawTextXPos = editorWidth - textLength - captionGap
                        - this.getPaddingRight() - captionLength;
            } else {
                // With left padding 10 and text 100, the caption starts at x = 114.
                drawTextXPos = textLength + captionGap + this.getPaddingLeft();
            }

            float drawTextYPos = baseline;

            canvas.drawText(caption, drawTextXPos, drawTextYPos, captionPaint);

        }

        super.onDraw(canvas);
    }

}
