/*
 * Stand-in for com.elvirio.ad.bannerad.BannerAdListener of the elvirio ad SDK shell (not served by
 * any registry): what a banner ad reports.
 */
package com.elvirio.ad.bannerad;

public interface BannerAdListener {

    /**
     * The ad could not be loaded or shown.
     */
    void onADFail(String reason);
}
