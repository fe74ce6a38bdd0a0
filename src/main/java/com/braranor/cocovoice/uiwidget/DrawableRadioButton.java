/*
 * The button drawable is kept here and the platform is handed null, so the platform draws no
 * button of its own. onDraw draws the kept drawable centred, at its intrinsic size capped to the
 * view. drawableStateChanged copies the view's states, checked among them, onto it.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

/**
 * A radio button that shows only its button drawable, centred (an icon tab). The drawable follows
 * the checked state.
 */
public class DrawableRadioButton extends AppCompatRadioButton {

    private Drawable buttonDrawable;

    public DrawableRadioButton(Context context) {
        super(context);
    }

    public DrawableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setButtonDrawable(Drawable drawable) {
        buttonDrawable = drawable;
        // The platform does not draw the button at its start edge: onDraw centres it.
        super.setButtonDrawable(null);
        if (drawable != null) {
            // The current state is applied at once so a newly set drawable shows checked or
            // unchecked without waiting for a state change.
            drawable.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    public void setButtonDrawable(int resId) {
        // Resource id 0 clears the drawable.
        setButtonDrawable(resId == 0 ? null : getResources().getDrawable(resId));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A stateless drawable looks the same in every state, so it needs no redraw.
        if (buttonDrawable != null && buttonDrawable.isStateful()) {
            buttonDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (buttonDrawable == null) {
            return;
        }
        // A drawable without an intrinsic size fills the view. Example: a 48px drawable in a 120
        // by 60 view lands at left 36, top 6.
        int width = Math.min(buttonDrawable.getIntrinsicWidth() > 0 ? buttonDrawable.getIntrinsicWidth() : getWidth(), getWidth());
        int height = Math.min(buttonDrawable.getIntrinsicHeight() > 0 ? buttonDrawable.getIntrinsicHeight() : getHeight(), getHeight());
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        buttonDrawable.setBounds(left, top, left + width, top + height);
        buttonDrawable.draw(canvas);
    }
}
