/*
 * Stand-in for com.elvirio.ad.videoad.VideoAdListener of the elvirio ad SDK shell (not served by
 * any registry): what a video ad reports.
 */
package com.elvirio.ad.videoad;

public interface VideoAdListener {

    /**
     * The ad could not be loaded or shown.
     */
    void onADFail(String reason);
}
