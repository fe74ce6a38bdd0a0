package com.braranor.cocovoice.uiwidget.photoview;

import android.view.View;

/**
 * A single tap on a PhotoView, at view coordinates x, y.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
