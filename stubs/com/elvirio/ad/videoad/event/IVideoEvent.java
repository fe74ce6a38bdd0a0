/*
 * Stand-in for com.elvirio.ad.videoad.event.IVideoEvent of the elvirio ad SDK shell (not served by
 * any registry): the video ad the SDK's loaded code provides.
 */
package com.elvirio.ad.videoad.event;

public interface IVideoEvent {

    void load(String userId);

    boolean isReady();

    void show();

    void destory();
}
