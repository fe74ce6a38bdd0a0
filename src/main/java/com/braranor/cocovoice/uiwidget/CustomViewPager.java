package com.braranor.cocovoice.uiwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that can keep its parents from taking its swipes (for a pager inside another
 * scrolling view, such as the emoji panel inside the chat page).
 */
public class CustomViewPager extends ViewPager {

    private boolean disAllowSuperInterceptTouchEvent;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** When true, the parents do not intercept the touches that start on this pager. */
    public void setDisAllowSuperInterceptTouchEvent(boolean disAllow) {
        disAllowSuperInterceptTouchEvent = disAllow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disAllowSuperInterceptTouchEvent && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
