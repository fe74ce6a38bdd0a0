/*
 * Stand-in for com.elvirio.ad.interstitialAd.InterstitialAdListener of the elvirio ad SDK shell
 * (not served by any registry): what a interstitial ad reports.
 */
package com.elvirio.ad.interstitialAd;

public interface InterstitialAdListener {

    /**
     * The ad could not be loaded or shown.
     */
    void onADFail(String reason);
}
