/*
 * Stand-in for com.elvirio.ad.nativead.event.INativeEvent of the elvirio ad SDK shell (not served
 * by any registry): the native ad the SDK's loaded code provides.
 */
package com.elvirio.ad.nativead.event;

import android.content.Context;

import com.elvirio.ad.nativead.NativeAdListener;

public interface INativeEvent {

    void setListener(NativeAdListener listener);

    void load(int width, int height);

    void load(int width, int height, String placementId);

    void show(Context context, String placementId);

    void destory();
}
