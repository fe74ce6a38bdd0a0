package nativesdk.ad.common.adapter;

import java.util.List;

/**
 * Event listener for ad loading
 */
public interface INativeAdLoadListener {

    /**
     * Called to notify that native ads have been loaded.
     *
     * @param adList loaded ads
     */
    void onAdListLoaded(List<INativeAd> adList);

    /**
     * Called to notify that the ad has failed to load.
     *
     * @param error error message
     */
    void onError(String error);

    /**
     * Called to notify that the ad have been clicked.
     */
    void onAdClicked(INativeAd ad);

}
