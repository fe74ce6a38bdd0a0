package com.braranor.cocovoice.uiwidget;

import android.support.v4.view.ViewPager;

/**
 * Adds no methods of its own. Implementers provide only what ViewPager.OnPageChangeListener declares.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
