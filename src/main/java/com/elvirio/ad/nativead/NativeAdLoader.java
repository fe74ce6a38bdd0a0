/*
 * Loads and shows native ads by placement id without being a view, caching one INativeEvent per
 * placement in a static map shared by all loaders. loadAd reuses or creates the event for a
 * placement, attaches the current listener and starts a sized load. show later looks the event up
 * by the same id and displays it in a given Context. destroy tears down every cached event, so it
 * affects all instances.
 */
package com.elvirio.ad.nativead;

import android.content.Context;
import android.util.Log;

import com.elvirio.ad.base.Ad;
import com.elvirio.ad.nativead.event.INativeEvent;
import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

import java.util.HashMap;
import java.util.Map;

@NotProguard
public class NativeAdLoader implements Ad {
    private final String TAG = "NativeAdLoader";

    private NativeAdListener listener;

    public static final int SMALLNATIVEIMG = 20;
    public static final int LARGENATIVEIMG = 21;

    /**
     * Static, so an event loaded by one loader can be shown or destroyed by another using the same
     * placementId.
     */
    private static Map<String, INativeEvent> nativeEventMap = new HashMap<>();

    @NotProguard
    public void setNativeAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @NotProguard
    public void loadAd(Context context, String placementId, int type) {
        // A listener is required: without one, nothing loads and only a debug log is written.
        if (listener == null) {
            Log.d(TAG, "empty listener");
            return;
        }
        Log.d(TAG, "load nativead placementId:" + placementId);
        LoadDex loadDex = LoadDex.getInstance(context);
        if (loadDex == null) {
            return;
        }
        ShellInterface shellInterface = loadDex.getInterface();
        if (shellInterface == null) {
            listener.onADFail("empty ShellInterface");
            return;
        } else {
            INativeEvent nativeEvent = nativeEventMap.get(placementId);
            if (nativeEvent == null) {
                nativeEvent = shellInterface.getNativeEvent(context, placementId, listener);
            }
            if (nativeEvent != null) {
                // Rebinding the listener on every load makes a reused cached event report to this
                // loader's current listener.
                nativeEvent.setListener(listener);
                nativeEventMap.put(placementId, nativeEvent);
                int w = 1200;
                int h = 627;
                // Defaults to 1200x627; SMALLNATIVEIMG (20) gives 300x250, while LARGENATIVEIMG
                // and any other value keep the default.
                switch (type) {
                    case SMALLNATIVEIMG:
                        w = 300;
                        h = 250;
                        break;
                    case LARGENATIVEIMG:
                        break;
                }
                nativeEvent.load(w, h, placementId);
            }
        }
    }

    public void show(Context context, String placementId) {
        show(context, placementId, null);
    }


    public void show(Context context, String placementId, NativeAdListener listener) {
        INativeEvent nativeEvent = nativeEventMap.get(placementId);
        if (nativeEvent != null) {
            // A null listener keeps whichever listener was bound at load time; an unknown
            // placementId with a null listener does nothing.
            if (listener != null) {
                nativeEvent.setListener(listener);
            }
            nativeEvent.show(context, placementId);
        } else {
            if (listener != null) {
                listener.onADFail("error placementId");
            }
        }
    }

    @Deprecated
    public void loadAd() {
        Log.w(TAG, "this method has Deprecated use loadAd(Context context, String placementId, int type)");
    }

    @NotProguard
    public void destroy() {
        for (INativeEvent nativeEvent : nativeEventMap.values()) {
            if (nativeEvent != null) {
                nativeEvent.destory();
            }
        }
        // After clearing, show for any placement fails with error placementId, or does nothing
        // without a listener, until loadAd runs again.
        nativeEventMap.clear();
        listener = null;
    }

    @Deprecated
    public String getPlacementId() {
        return "";
    }
}
