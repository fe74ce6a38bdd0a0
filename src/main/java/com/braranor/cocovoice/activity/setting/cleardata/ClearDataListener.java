package com.braranor.cocovoice.activity.setting.cleardata;

import com.braranor.cocovoice.uiwidget.WidgetListener;

/**
 * The clear-data page's listener for its widgets.
 */
class ClearDataListener implements WidgetListener {
    private final ClearDataActivity activity;

    ClearDataListener(ClearDataActivity activity) {
        this.activity = activity;
    }
}
