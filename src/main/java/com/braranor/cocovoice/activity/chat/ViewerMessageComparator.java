package com.braranor.cocovoice.activity.chat;

/** The picture viewer's name for the grid's order (ViewAllMessageComparator). */
class ViewerMessageComparator extends ViewAllMessageComparator {

    ViewerMessageComparator(PictureViewerActivity activity) {
        super(activity);
    }
}
