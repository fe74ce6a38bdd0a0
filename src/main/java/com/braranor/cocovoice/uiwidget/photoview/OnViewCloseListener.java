package com.braranor.cocovoice.uiwidget.photoview;

import android.view.View;

/**
 * A PhotoView at its fitted size was flung downwards: the viewer should close. x, y is where the
 * drag ended.
 */
public interface OnViewCloseListener {
    void onViewClose(View view, float x, float y);
}
