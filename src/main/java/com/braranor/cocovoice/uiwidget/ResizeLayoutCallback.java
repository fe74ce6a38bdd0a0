/*
 * Callback reporting a view's new and previous width and height.
 */
package com.braranor.cocovoice.uiwidget;

public interface ResizeLayoutCallback {
    public void onSizeChanged(int w, int h, int oldw, int oldh);
}
