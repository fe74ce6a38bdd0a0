/*
 * Stand-in for com.elvirio.ad.nativead.NativeAdListener of the elvirio ad SDK shell (not served by
 * any registry): what a native ad reports.
 */
package com.elvirio.ad.nativead;

public interface NativeAdListener {

    /**
     * The ad could not be loaded or shown.
     */
    void onADFail(String reason);
}
