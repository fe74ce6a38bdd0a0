/*
 * An EditText limited to six numeric password characters that draws none of its text. onDraw
 * replaces the normal drawing with six equal boxes across the padded width and puts a dot in one
 * box for each entered character, from the left. Cursor, selection and long press are off, so the
 * only visible state is how many characters there are.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * The six-digit payment password field: one box per digit, a dot in each box that holds a digit.
 * The digits themselves are never drawn.
 */
public class PasswordInputText extends AppCompatEditText {

    /**
     * Used both for the length filter and for the number of boxes, which keeps the two in step.
     */
    public static final int PASSWORD_LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public PasswordInputText(Context context) {
        this(context, null);
    }

    public PasswordInputText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The LengthFilter below rejects a seventh character, so the text never has more than six.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setCursorVisible(false);
        setLongClickable(false);
        setTextIsSelectable(false);
        setBackgroundColor(Color.TRANSPARENT);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.GRAY);
        dotPaint.setColor(Color.BLACK);
        setMinimumHeight((int) (44 * density));
        // 44 dp per box; e.g. density 3 gives a minimum height of 132 px and a minimum width of
        // 792 px.
        setMinWidth((int) (44 * density * PASSWORD_LENGTH));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the EditText's text and hint are never painted.
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float boxWidth = width / PASSWORD_LENGTH;
        // An inset of half the stroke keeps each border inside its box, so lines at the view edges
        // are not clipped.
        float inset = borderPaint.getStrokeWidth() / 2;
        int digits = getText() == null ? 0 : getText().length();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            float left = getPaddingLeft() + i * boxWidth;
            box.set(left + inset, getPaddingTop() + inset, left + boxWidth - inset, getPaddingTop() + height - inset);
            canvas.drawRect(box, borderPaint);
            if (i < digits) {
                // The radius is an eighth of the box's shorter side; e.g. boxes 132 wide and 120
                // high give 15 px.
                canvas.drawCircle(box.centerX(), box.centerY(), Math.min(boxWidth, height) / 8, dotPaint);
            }
        }
    }
}
