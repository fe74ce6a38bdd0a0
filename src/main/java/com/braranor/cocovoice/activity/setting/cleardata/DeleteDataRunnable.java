package com.braranor.cocovoice.activity.setting.cleardata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Deletes, off the main thread, the files selected when it was made, then tells the page's
 * handler.
 */
class DeleteDataRunnable implements Runnable {
    private final ClearDataActivity activity;
    private final List<String> paths;

    DeleteDataRunnable(ClearDataActivity activity) {
        this.activity = activity;
        this.paths = new ArrayList<String>(activity.selectedFilePaths);
    }

    @Override
    public void run() {
        for (String path : paths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        activity.handler.sendEmptyMessage(ClearDataHandler.MSG_DELETED);
    }
}
