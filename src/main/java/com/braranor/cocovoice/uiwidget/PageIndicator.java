/*
 * Contract for a widget that shows pager position: it is bound to a ViewPager, receives its
 * page-change callbacks, and lets callers attach a further listener.
 */
package com.braranor.cocovoice.uiwidget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();

}
