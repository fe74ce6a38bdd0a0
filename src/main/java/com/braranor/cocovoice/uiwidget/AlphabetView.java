/*
 * Keys given to setKeys are split into single letters and everything else, and that order drives
 * both measuring and drawing. onDraw divides the padded height into one equal cell per entry, and
 * onTouchEvent maps the finger's y back to a cell with the same division, so the two must stay in
 * step. touchedIndex is shared between touch handling and drawing. The listener hears only when
 * the cell under the finger changes.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The letter index beside a list: its letters from top to bottom (A to Z, then the others); touching
 * or sliding over a letter tells the listener.
 */
public class AlphabetView extends View {

    public interface LetterChangeListener {
        void onLetterChanged(String letter);
    }

    /**
     * Letters sorted first, then the other keys sorted; a cell's index in this list is what
     * touches map to.
     */
    private final List<String> letters = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LetterChangeListener listener;
    /**
     * -1 while no finger is down; any value from 0 marks the highlighted cell.
     */
    private int touchedIndex = -1;
    private boolean letterStyle;

    public AlphabetView(Context context) {
        this(context, null);
    }

    public AlphabetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
        paint.setColor(Color.GRAY);
    }

    /** The letters to show, in any order. */
    public void setKeys(Collection<String> keys) {
        // Cleared first so a new call replaces the keys rather than adding to them.
        letters.clear();
        List<String> others = new ArrayList<String>();
        for (String key : keys) {
            // Only a one-character letter counts as a letter; "#" or "AB" goes to the tail.
            if (key.length() == 1 && Character.isLetter(key.charAt(0))) {
                letters.add(key);
            } else {
                others.add(key);
            }
        }
        Collections.sort(letters);
        Collections.sort(others);
        // Example: keys {"#", "b", "A"} give A, b, #, since natural String order puts upper case
        // before lower case.
        letters.addAll(others);
        // Layout is requested because the measured height grows with the number of entries.
        requestLayout();
        invalidate();
    }

    /** The letter under the finger is drawn highlighted and the strip gets a shade while touched. */
    public void enableLetterStyle() {
        letterStyle = true;
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * After this, onDraw draws nothing and touches are refused until setKeys is called again.
     */
    public void release() {
        listener = null;
        letters.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (paint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
        // Example: with a 22px text size and 26 entries, this asks for 44px by 858px plus padding;
        // resolveSize lets the parent's spec limit it.
        int height = (int) (letters.size() * paint.getTextSize() * 1.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) {
            return;
        }
        if (letterStyle && touchedIndex >= 0) {
            canvas.drawColor(0x22000000);
        }
        // Example: a 520px inner height and 26 entries give 20px cells.
        float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) letters.size();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(letterStyle && i == touchedIndex ? 0xFF009BDF : Color.GRAY);
            paint.setFakeBoldText(letterStyle && i == touchedIndex);
            // ascent is negative, so this places the middle of the glyphs at the middle of cell i.
            float y = getPaddingTop() + cellHeight * i + (cellHeight - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so no MOVE or UP follows.
        if (letters.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                float cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) letters.size();
                // Example: 20px cells, top padding 5 and y 95 give (95 - 5) / 20 = 4.5, so index
                // 4; the clamp keeps a finger past either end on the first or last entry.
                int index = (int) ((event.getY() - getPaddingTop()) / cellHeight);
                index = Math.max(0, Math.min(index, letters.size() - 1));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterChanged(letters.get(index));
                    }
                }
                // true on DOWN claims the gesture so MOVE and UP are delivered here.
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release clears the highlight without telling the listener.
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
