/*
 * Stand-in for com.norlanex.mdt.sdk.ad.videoad.VideoAdListener of the mdt ad service SDK (not served
 * by any registry): what the rewarded video ad reports, per placement.
 */
package com.norlanex.mdt.sdk.ad.videoad;

public interface VideoAdListener {

    void onAdReady(String placementId);

    void onAdClicked(String placementId);

    void onAdFailed(String placementId, int errorCode);

    void onAdClosed(String placementId);

    void onAdRewarded(String placementId);
}
