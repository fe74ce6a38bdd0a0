package com.braranor.cocovoice.uiwidget.numberprogressbar;

/**
 * Told the progress of a NumberProgressBar: the current value and the maximum.
 */
public interface ProgressListener {
    void onProgressChanged(int progress, int max);
}
