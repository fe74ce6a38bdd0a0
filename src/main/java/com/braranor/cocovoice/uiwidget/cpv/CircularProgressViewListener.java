/*
 * Callbacks a circular progress view raises on mode switches, animation resets and progress
 * updates.
 */
package com.braranor.cocovoice.uiwidget.cpv;

public interface CircularProgressViewListener {
    public void onModeChanged(boolean determinate);

    public void onAnimationReset();
    
    public void onProgressUpdate(float progress);
    public void onProgressUpdateEnd(float progress);
}
