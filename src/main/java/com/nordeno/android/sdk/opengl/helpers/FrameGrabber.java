package com.nordeno.android.sdk.opengl.helpers;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.nordeno.android.sdk.helpers.LogInternal;

/**
 * Takes still frames out of a video file, scaled to fit a target size. setDataSource and
 * setTargetSize come first, then init; release when done.
 */
public class FrameGrabber {

    private String dataSource;
    private int targetWidth;
    private int targetHeight;
    private MediaMetadataRetriever retriever;

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    public void setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    public void init() {
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(dataSource);
        } catch (RuntimeException e) {
            LogInternal.error("FrameGrabber - Cannot open " + dataSource + ": " + e);
            release();
        }
    }

    /**
     * The frame nearest the time (in microseconds), fitted inside the target size; null when there
     * is none.
     */
    public Bitmap getFrameAtTime(long timeUs) {
        if (retriever == null) {
            return null;
        }
        Bitmap frame;
        try {
            frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (RuntimeException e) {
            LogInternal.error("FrameGrabber - No frame at " + timeUs + ": " + e);
            return null;
        }
        if (frame == null || targetWidth <= 0 || targetHeight <= 0) {
            return frame;
        }
        float scale = Math.min((float) targetWidth / frame.getWidth(), (float) targetHeight / frame.getHeight());
        if (scale >= 1f) {
            return frame;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
        frame.recycle();
        return scaled;
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
    }
}
