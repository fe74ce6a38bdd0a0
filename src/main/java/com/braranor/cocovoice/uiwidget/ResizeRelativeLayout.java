package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports its size changes (the soft keyboard opening or closing) to an
 * OnRectChangedListener, as onRectChanged(w, h, oldw, oldh).
 */
public class ResizeRelativeLayout extends RelativeLayout {

    private OnRectChangedListener callback;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(OnRectChangedListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (callback != null) {
            callback.onRectChanged(w, h, oldw, oldh);
        }
    }
}
