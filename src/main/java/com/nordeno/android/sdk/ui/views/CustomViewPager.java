package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link ViewPager} that can be enabled or disabled depending
 * on flag for swiping. By default it is set as enabled for horizontal swiping.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Only touch input checks this flag.
     */
    private boolean viewPagerSwipeEnabled = true;


    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    // Call this method when you want to disable or enable swiping between pages.
    public void setPagingEnabled(boolean enabled) {
        viewPagerSwipeEnabled = enabled;
    }


    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (this.viewPagerSwipeEnabled) {
            return super.onTouchEvent(ev);
        }

        // Not consuming the event stops swipes; setCurrentItem calls still change pages.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // When paging is off, never intercept, so touches pass through to child views instead of
        // being claimed as a swipe.
        if (this.viewPagerSwipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }
}
