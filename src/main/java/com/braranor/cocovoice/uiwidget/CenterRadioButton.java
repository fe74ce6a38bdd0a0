/*
 * Radio button that hides the platform's button drawable and paints its own copy in onDraw,
 * centered horizontally and placed vertically by the view's gravity. Both setButtonDrawable
 * overloads lead into the Drawable one, which caches the drawable in buttonDrawable.
 * drawableStateChanged then keeps the drawable's state in step with the view, and onDraw positions
 * it on every draw after the text has been painted.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

public class CenterRadioButton extends RadioButton {
    private int buttonDrawableResId;      // button drawable的资源id
    private Drawable buttonDrawable;      // 缓存的button drawable，在onDraw方法中绘制，忽略系统定义的gravity属性，使用我们自己的gravity
    
    public CenterRadioButton(Context context) {
        super(context);
    }
    
    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void setButtonDrawable(int resid) {
        // A nonzero id equal to the cached one returns early, so the same resource is not loaded
        // again; zero always passes and clears the drawable through the null branch.
        if (resid == 0 || resid != buttonDrawableResId) {
            buttonDrawableResId = resid;
            setButtonDrawable(buttonDrawableResId != 0 ? getResources().getDrawable(buttonDrawableResId) : null);
        }
    }
    
    @Override
    public void setButtonDrawable(Drawable d) {
        // 禁用系统设置
        super.setButtonDrawable(null);
        
        if (d != null) {
            // The previous drawable is detached from this view's callback and pending schedules
            // before it is replaced.
            if (buttonDrawable != null) {
                buttonDrawable.setCallback(null);
                unscheduleDrawable(buttonDrawable);
            }
            d.setCallback(this);
            d.setState(getDrawableState());
            d.setVisible(getVisibility() == VISIBLE, false);
            buttonDrawable = d;
            buttonDrawable.setState(null);
            // Keeps the view at least as tall as the drawable, so the drawable fits in the height
            // onDraw works with.
            setMinHeight(buttonDrawable.getIntrinsicHeight());
        } else {
            buttonDrawable = null;
        }
        
        refreshDrawableState();
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The drawable is not the platform's button drawable, so it takes the checked and pressed
        // states from here.
        if (buttonDrawable != null && buttonDrawable.isStateful()) {
            buttonDrawable.setState(getDrawableState());
            invalidate();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        Drawable buttonDrawable = this.buttonDrawable;
        if (buttonDrawable == null) { return; }
        
        // 使用我们自己的gravity属性
        final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        final int drawableHeight = buttonDrawable.getIntrinsicHeight();
        final int drawableWidth = buttonDrawable.getIntrinsicWidth();
        
        int top = 0;  // default: TOP
        switch (verticalGravity) {
            case Gravity.CENTER_VERTICAL:
                // Example: a 48 px tall view with a 24 px tall drawable gives top = (48 - 24) / 2
                // = 12.
                top = (getHeight() - drawableHeight) / 2;
                break;
            case Gravity.BOTTOM:
                top = (getHeight() - drawableHeight);
                break;
            case Gravity.TOP:
            default:
                top = 0;
                break;
        }
        // Horizontal gravity is ignored; a 100 px wide view with a 30 px wide drawable gives left
        // = (100 - 30) / 2 = 35.
        int left = (getWidth() - drawableWidth) / 2;
        
        buttonDrawable.setBounds(left, top, left + drawableWidth, top + drawableHeight);
        buttonDrawable.draw(canvas);
    }
}
