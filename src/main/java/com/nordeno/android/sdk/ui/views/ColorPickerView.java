/*
 * Paints a horizontal gradient bar through nine fixed colors and turns a touch position into a
 * color. A touch down or move clamps x to the bar and takes the color at that fraction, using the
 * same stops as the gradient. It then marks that spot and sends the color to the listener. A long
 * press with the eye dropper on sets a picking flag, and the bar ignores touches until
 * onPickerColorFinished clears it.
 */
package com.nordeno.android.sdk.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A color bar (the hues from red round to red, then white and black): touching it picks a color.
 * When the eye dropper is on, a long press asks instead to pick the color from the picture.
 */
public class ColorPickerView extends View {

    public interface ColorGradientListener {
        void onColorSelected(int color);

        /**
         * The user wants to pick the color from the picture.
         */
        void onPickerColorSelected();
    }

    /**
     * Nine evenly spaced stops make eight segments. colorAt uses the same list and spacing as the
     * gradient, so the picked color matches what is drawn.
     */
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA,
            Color.RED, Color.WHITE, Color.BLACK};

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorGradientListener listener;
    private int selectedColor = Color.WHITE;
    /**
     * A negative value means no mark is drawn.
     */
    private float selectedX = -1;
    private boolean eyeDropper = true;
    private boolean picking;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setColor(Color.WHITE);
        markPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setLongClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when the dropper is off or no listener is set leaves the long
                // press unhandled.
                if (eyeDropper && listener != null) {
                    picking = true;
                    listener.onPickerColorSelected();
                    return true;
                }
                return false;
            }
        });
    }

    public void setColorGradientListener(ColorGradientListener listener) {
        this.listener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        // A color set from outside has no known place on the bar, so the mark is removed.
        selectedX = -1;
        invalidate();
    }

    /**
     * Turns picking the color from the picture on or off.
     */
    public void toggleEyeDropper(boolean enabled) {
        this.eyeDropper = enabled;
    }

    /**
     * Picking from the picture is over.
     */
    public void onPickerColorFinished() {
        picking = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is rebuilt on each size change because its end point is the view width; the
        // null positions spread the stops evenly.
        barPaint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
        if (selectedX >= 0) {
            // The mark is a stroked box half the bar's height wide, centred on the touched x.
            canvas.drawRect(selectedX - getHeight() / 4f, 0, selectedX + getHeight() / 4f, getHeight(), markPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called so the long press is still detected; its result is ignored, and this method
        // returns true on every path.
        super.onTouchEvent(event);
        // While picking from the picture, or before layout gives a width, touches are swallowed; a
        // zero width would otherwise be divided by below.
        if (picking || getWidth() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Clamped to 0..width, so a finger dragged off either end still gives that end's
            // color.
            selectedX = Math.max(0, Math.min(event.getX(), getWidth()));
            selectedColor = colorAt(selectedX / getWidth());
            invalidate();
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }

    /**
     * The bar's color at a fraction of its width.
     */
    private static int colorAt(float fraction) {
        // Example: fraction 0.5 gives position 4.0, index 4 (BLUE) and mix 0, so pure blue.
        // Fraction 1 gives position 8; the index is capped at 7 with mix 1, so the result is BLACK
        // and index + 1 stays inside the array.
        float position = fraction * (COLORS.length - 1);
        int index = Math.min((int) position, COLORS.length - 2);
        float mix = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        // Each channel is interpolated linearly and rounded; Color.rgb makes the result fully
        // opaque.
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * mix),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * mix),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * mix));
    }
}
