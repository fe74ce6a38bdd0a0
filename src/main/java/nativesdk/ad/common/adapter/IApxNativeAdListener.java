package nativesdk.ad.common.adapter;

import java.util.List;

/**
 * T is the ad type that both load results and click callbacks carry.
 */
public interface IApxNativeAdListener<T> {
    /**
     * Called to notify that an {@link T} has been loaded.
     * @param ads
     */
    void onAdLoaded(List<T> ads);

    /**
     * Called to notify that an {@link T} has been clicked.
     */
    void onAdClicked(T ad);

    /**
     * Called to notify that loading has failed.
     * @param error
     */
    void onError(String error);
}
