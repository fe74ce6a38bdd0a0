/*
 * Video ad holder that obtains an IVideoEvent from the ShellInterface for a placement and a
 * danmaku flag, loads it with an optional user id and shows it when ready. loadAd(String) stores
 * the id and delegates to loadAd(), which passes the stored id, possibly null, to the event.
 */
package com.elvirio.ad.videoad;

import android.content.Context;

import com.elvirio.ad.base.Ad;
import com.elvirio.ad.videoad.event.IVideoEvent;
import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

@NotProguard
public class VideoAd implements Ad {
    private final String TAG = "VideoAd";

    /**
     * Held strongly for the object's lifetime and passed to both LoadDex and getVideoEvent.
     */
    private Context context;
    private String placementId;
    private String userId;
    private boolean showDanmaku;

    private VideoAdListener listener;
    private IVideoEvent videoEvent;

    public VideoAd(Context context, String placementId, boolean showDanmaku) {
        this.context = context;
        this.placementId = placementId;
        this.showDanmaku = showDanmaku;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        LoadDex loadDex = LoadDex.getInstance(context);
        if (loadDex == null) {
            return;
        }
        ShellInterface shellInterface = loadDex.getInterface();
        if (shellInterface == null) {
            if (listener != null) {
                listener.onADFail("empty ShellInterface");
            }
            return;
        } else {
            // Each call replaces videoEvent with a new event built from the current listener, so
            // setVideoAdListener must precede loadAd.
            videoEvent = shellInterface.getVideoEvent(context, placementId, showDanmaku, listener);
            if (videoEvent != null) {
                videoEvent.load(userId);
            }
        }
    }

    public void loadAd(String userId) {
        // The id is kept, so a later loadAd() call reuses it.
        this.userId = userId;
        loadAd();
    }

    public void show() {
        // Unlike the interstitial, a show before readiness reports video not ready to the
        // listener.
        if (videoEvent != null && videoEvent.isReady()) {
            videoEvent.show();
        } else {
            if (listener != null) {
                listener.onADFail("video not ready");
            }
        }
    }

    public boolean isReady() {
        return videoEvent != null && videoEvent.isReady();
    }


    public void destroy() {
        if (videoEvent != null) {
            videoEvent.destory();
        }
    }

    public String getPlacementId() {
        return placementId;
    }
}
