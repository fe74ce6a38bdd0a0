package com.braranor.cocovoice.activity.setting.cleardata;

import android.view.View;

/**
 * Deletes the selected files. The button stays off until the page has reloaded the list.
 */
class DeleteClickListener implements View.OnClickListener {
    private final ClearDataActivity activity;

    DeleteClickListener(ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedFilePaths.isEmpty()) {
            return;
        }
        v.setEnabled(false);
        activity.deleteSelectedData();
    }
}
