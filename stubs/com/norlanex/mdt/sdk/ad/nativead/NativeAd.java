/*
 * Stand-in for com.norlanex.mdt.sdk.ad.nativead.NativeAd of the mdt ad service SDK (not served by
 * any registry). There is no ad service here: loading always reports, on the main thread, that no
 * ad is available (NO_FILL).
 */
package com.norlanex.mdt.sdk.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd {

    /**
     * No ad is available for the placement.
     */
    public static final int NO_FILL = 1001;

    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(String placementId) {
        this.placementId = placementId;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(NO_FILL);
                }
            }
        });
    }

    public String getPlacementId() {
        return placementId;
    }

    public void destroy() {
        listener = null;
    }
}
