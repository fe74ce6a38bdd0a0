package com.braranor.cocovoice.uiwidget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture pager under the name most screens import; the behaviour is
 * com.braranor.cocovoice.uiwidget.photoview.HackyViewPager's.
 */
public class HackyViewPager extends com.braranor.cocovoice.uiwidget.photoview.HackyViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
