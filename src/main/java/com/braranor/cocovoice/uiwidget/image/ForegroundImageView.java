/*
 * ImageView that draws a selector drawable over its image and keeps that overlay's state, bounds
 * and invalidation in step with the view.
 */
package com.braranor.cocovoice.uiwidget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;

class ForegroundImageView extends ImageView {

    private Drawable foreground;

    ForegroundImageView(Context context) {
        super(context);
        initForeground();
    }

    ForegroundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initForeground();
    }

    ForegroundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initForeground();
    }

    private void initForeground() {
        // The overlay is loaded through the application context rather than the view's context.
        foreground = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.selector_chatimg_foreground);
        // Makes sure onDraw runs so the overlay gets painted.
        this.setWillNotDraw(false);
        // The callback lets the selector's invalidations redraw this view; verifyDrawable must
        // accept it as well.
        foreground.setCallback(this);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (foreground != null && foreground.isStateful()) {
            // Pressed and other view states are copied to the selector.
            foreground.setState(getDrawableState());
        }
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // jumpToCurrentState exists only from API 11.
        if (foreground != null && Build.VERSION.SDK_INT >= 11) {
            foreground.jumpToCurrentState();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The overlay always covers the whole view.
        foreground.setBounds(0, 0, w, h);
    }

    @Override
    protected boolean verifyDrawable(Drawable dr) {
        return super.verifyDrawable(dr)
                || dr == foreground;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foreground != null) {
            // Drawn after the image so it sits on top.
            foreground.draw(canvas);
        }
    }

}
