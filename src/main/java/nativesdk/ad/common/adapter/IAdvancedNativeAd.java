/*
 * Contract for a native ad loader that reports results to a registered listener, loads a requested
 * number of ads, and releases itself.
 */
package nativesdk.ad.common.adapter;

public interface IAdvancedNativeAd {
    void setAdListener(INativeAdLoadListener listener);

    void load(int loadNum);

    void destroy();

}
