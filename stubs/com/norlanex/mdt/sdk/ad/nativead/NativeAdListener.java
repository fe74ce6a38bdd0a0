/*
 * Stand-in for com.norlanex.mdt.sdk.ad.nativead.NativeAdListener of the mdt ad service SDK (not
 * served by any registry): what a native ad reports.
 */
package com.norlanex.mdt.sdk.ad.nativead;

import com.norlanex.mdt.sdk.bean.AdInfo;

public interface NativeAdListener {

    void onAdReady(AdInfo adInfo);

    void onAdClicked();

    void onAdFailed(int errorCode);
}
