package com.braranor.cocovoice.uiwidget;

/**
 * A listener a page hands to its widgets (the clear-data page's ClearDataListener is one).
 */
public interface WidgetListener {
}
