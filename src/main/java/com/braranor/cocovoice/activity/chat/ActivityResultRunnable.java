package com.braranor.cocovoice.activity.chat;

/** Closes the picture viewer once the picture it showed has been forwarded. */
class ActivityResultRunnable implements Runnable {

    private final PictureViewerActivity activity;

    ActivityResultRunnable(PictureViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
