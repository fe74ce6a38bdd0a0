/*
 * Stand-in for com.norlanex.mdt.sdk.ad.appwallad.AppwallAdListenerUIWrapper of the mdt ad service
 * SDK (not served by any registry): hands an app-wall listener's calls to the main thread.
 */
package com.norlanex.mdt.sdk.ad.appwallad;

import android.os.Handler;
import android.os.Looper;

public class AppwallAdListenerUIWrapper implements AppwallAdListener {

    private final AppwallAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AppwallAdListenerUIWrapper(AppwallAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onADFail(final String reason) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADFail(reason);
            }
        });
    }
}
