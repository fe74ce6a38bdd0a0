/*
 * Stand-in for com.elvirio.ad.interstitialAd.event.IInterstitialEvent of the elvirio ad SDK shell
 * (not served by any registry): the interstitial ad the SDK's loaded code provides.
 */
package com.elvirio.ad.interstitialAd.event;

public interface IInterstitialEvent {

    void load();

    boolean isReady();

    void show();

    void destory();
}
