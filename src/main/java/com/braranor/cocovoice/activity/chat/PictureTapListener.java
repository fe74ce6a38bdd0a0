package com.braranor.cocovoice.activity.chat;

import com.braranor.cocovoice.uiwidget.TapListener;

/** The picture viewer's tap listener. */
class PictureTapListener implements TapListener {

    PictureTapListener(PictureViewerActivity activity) {
    }
}
