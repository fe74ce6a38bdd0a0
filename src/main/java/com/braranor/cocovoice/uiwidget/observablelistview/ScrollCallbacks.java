package com.braranor.cocovoice.uiwidget.observablelistview;

/**
 * The scroll callbacks of the contact list: the same calls as ObservableScrollViewCallbacks.
 */
public interface ScrollCallbacks extends ObservableScrollViewCallbacks {
}
