/*
 * Stand-in for com.elvirio.ad.bannerad.event.IBannerEvent of the elvirio ad SDK shell (not served
 * by any registry): the banner ad the SDK's loaded code provides.
 */
package com.elvirio.ad.bannerad.event;

public interface IBannerEvent {

    void load(int width, int height);

    void destory();
}
