/*
 * Success and failure hooks that FileCacheImageView runs through View.post after a load finishes.
 */
package com.braranor.cocovoice.uiwidget.image;

public interface LoadCallback {
    void onLoadSuccess();
    void onLoadFailure();
}
