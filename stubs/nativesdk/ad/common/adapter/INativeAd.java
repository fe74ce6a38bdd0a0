/*
 * Stand-in for nativesdk.ad.common.adapter.INativeAd of the native ad / app market SDK (not served
 * by any registry): a native ad loaded by the SDK.
 */
package nativesdk.ad.common.adapter;

public interface INativeAd {
}
