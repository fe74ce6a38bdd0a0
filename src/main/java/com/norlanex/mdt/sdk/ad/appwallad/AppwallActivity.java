/*
 * Hosts the app wall screen by loading its behavior at runtime through EventLoader and handing
 * itself to it, finishing at once if loading fails.
 */
package com.norlanex.mdt.sdk.ad.appwallad;

import android.app.Activity;
import android.os.Bundle;

import com.sdk.log.AdLog;
import com.norlanex.mdt.sdk.shell.EventLoader;

public class AppwallActivity extends Activity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        IAppwallActivityEvent event = null;
        try {
            // A Throwable from the loader is logged and leaves event null, which then closes the
            // activity.
            event = EventLoader.loadAppwallActivityEvent(this);
        } catch (Throwable e) {
        	AdLog.debug(e.toString());
        }

        if (event == null) {
        	AdLog.debug("load error finish");
        	finish();
        } else {
            event.onCreate(this);
        }
    }
}
