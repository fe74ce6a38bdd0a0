/*
 * Row layout that, while select mode is on, intercepts every touch so its children never get one
 * and its own onTouchEvent handles them.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChatItemLinearLayout extends LinearLayout {
    private boolean selectMode;

    public ChatItemLinearLayout(Context context) {
        super(context);
    }

    public ChatItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (selectMode) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
}
