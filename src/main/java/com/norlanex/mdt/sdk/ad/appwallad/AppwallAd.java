/*
 * Holds one app wall placement and drives its loaded event through load, show and destroy,
 * reporting each failure to the optional listener as a string code. The event is loaded once, on
 * the first loadAd with a usable context, and reused afterwards. show and isReady depend on that
 * earlier load.
 */
package com.norlanex.mdt.sdk.ad.appwallad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sdk.log.AdLog;
import com.norlanex.mdt.sdk.ad.Ad;
import com.norlanex.mdt.sdk.shell.EventLoader;

public class AppwallAd implements Ad {
    private String placementId;
    private AppwallAdListener listener;
    private IAppwallEvent event;

    public AppwallAd(Context context, String placementId) {
        // An empty id leaves placementId null; the object is still built and later calls use that
        // null.
        if (TextUtils.isEmpty(placementId)) {
            Log.d("appwall ad", "empty placementId");
            return;
        }
        this.placementId = placementId;
    }

    public void setListener(AppwallAdListener l) {
        if(l != null){
            // A null listener is ignored, keeping any earlier one. Callbacks go through a UI
            // wrapper.
            listener = new AppwallAdListenerUIWrapper(l);
        }
    }

    @Override
    public void loadAd(Context context) {
    	// Code "2008" is reported only when the context is null, in both loadAd and show.
    	if(context == null){
    		if(listener != null){
    			listener.onADFail("2008");
    		}
    		return;
    	}
    	
        try {
            // The listener given at first load is handed to the loader. Later calls reuse the
            // cached event.
            if (event == null) {
                event = EventLoader.loadAppwallEvent(context, placementId, listener);
            }
            AdLog.debug(String.format("appwall ad start to load placementId : %s", placementId));
            if (event == null) {
            	AdLog.debug("appwallEvent is null");
                if (listener != null) {
                    listener.onADFail("2002");
                }
                return;
            }

            event.load(context);
        } catch (Throwable e) {
        	AdLog.error("appwall error",e);
        	if (listener != null) {
        		listener.onADFail("2002");
        	}
        }
    }

    public void show(Context context) {
    	if(context == null){
    		if(listener != null){
    			listener.onADFail("2008");
    		}
    		return;
    	}
    	
        // With no earlier successful loadAd there is no event, so showing fails with "2002".
        if (event == null) {
            // send fail
            if (listener != null) {
                listener.onADFail("2002");
            }
            return;
        }

        if (event.isReady()) {
        	AdLog.debug("appwall ad show");
            event.show(context);
        } else {
            if (listener != null) {
                // "2007" marks a loaded event that is not ready yet; callers can check isReady()
                // first.
                listener.onADFail("2007");
            }
            AdLog.debug("appwall ad not ready");
        }
    }

    public boolean isReady() {
        return (event != null && event.isReady());
    }

    @Override
    public void destroy(Context context) {
        if (event != null) {
            event.destroy();
        }
        AdLog.debug("appwall ad destroy");
    }
}
