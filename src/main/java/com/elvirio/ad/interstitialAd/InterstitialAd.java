/*
 * Full-screen ad holder, built from a Context and placement id, that delegates loading and showing
 * to an IInterstitialEvent from the ShellInterface. Call order is setInterstitialAdListener,
 * loadAd, then show once isReady is true; destroy clears both the listener and the event.
 */
package com.elvirio.ad.interstitialAd;

import android.content.Context;

import com.elvirio.ad.base.Ad;
import com.elvirio.ad.interstitialAd.event.IInterstitialEvent;
import com.elvirio.interfaces.ShellInterface;
import com.elvirio.shell.utils.LoadDex;
import com.elvirio.util.NotProguard;

import java.lang.ref.WeakReference;

@NotProguard
public class InterstitialAd implements Ad {

    private final String TAG = "BannerAd";

    private int type;
    private String placementId;

    private InterstitialAdListener listener;

    /**
     * Held weakly so this object does not keep an Activity alive; once the Context is collected,
     * loadAd reports a failure instead of loading.
     */
    private WeakReference<Context> contextWeakReference;

    private IInterstitialEvent interstitialEvent;

    public InterstitialAd(Context context, String placementId) {
        contextWeakReference = new WeakReference<>(context);
        this.placementId = placementId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (contextWeakReference == null || contextWeakReference.get() == null) {
            if (listener != null) {
                listener.onADFail("empty contenxt");
            }
            return;
        }
        LoadDex loadDex = LoadDex.getInstance(contextWeakReference.get());
        if (loadDex == null) {
            // Returns without any listener callback when LoadDex is unavailable.
            return;
        }
        ShellInterface shellInterface = loadDex.getInterface();
        if (shellInterface == null) {
            if (listener != null) {
                listener.onADFail("empty ShellInterface");
            }
            return;
        } else {
            interstitialEvent = shellInterface.getInterstitialEvent(contextWeakReference.get(), placementId, listener);
            if (interstitialEvent != null) {
                interstitialEvent.load();
            }
        }
    }

    public void show() {
        // Does nothing if loadAd was never called, the event is not ready yet, or destroy has run;
        // no failure is reported.
        if (interstitialEvent != null && interstitialEvent.isReady()) {
            interstitialEvent.show();
        }

    }

    public boolean isReady() {
        return interstitialEvent != null && interstitialEvent.isReady();
    }

    public void destroy() {
        listener = null;

        // Nulling the event makes a second destroy a no-op and makes isReady return false.
        if (interstitialEvent != null) {
            interstitialEvent.destory();
            interstitialEvent = null;
        }
    }

    public String getPlacementId() {
        return placementId;
    }

}
