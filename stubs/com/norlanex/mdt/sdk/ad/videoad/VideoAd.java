/*
 * Stand-in for com.norlanex.mdt.sdk.ad.videoad.VideoAd, the rewarded video ad of the mdt ad service
 * SDK (not served by any registry). There is no ad service here: no video is ever ready, and
 * loading or showing reports, on the main thread, that no ad is available (NO_FILL).
 */
package com.norlanex.mdt.sdk.ad.videoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class VideoAd {

    /**
     * No ad is available for the placement.
     */
    public static final int NO_FILL = 1001;

    private static final VideoAd instance = new VideoAd();

    private VideoAdListener listener;

    public static VideoAd getInstance() {
        return instance;
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(Activity activity, String placementId) {
        fail(placementId);
    }

    public boolean isReady(String placementId) {
        return false;
    }

    public void showAd(Activity activity, String placementId) {
        fail(placementId);
    }

    private void fail(final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(placementId, NO_FILL);
                }
            }
        });
    }
}
