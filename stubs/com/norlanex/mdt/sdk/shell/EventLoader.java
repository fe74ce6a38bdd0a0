/*
 * Stand-in for com.norlanex.mdt.sdk.shell.EventLoader of the mdt ad service SDK (not served by any
 * registry), which loads the SDK's ad code. There is no ad code here, so nothing is loaded: the app
 * wall reports that it is not available.
 */
package com.norlanex.mdt.sdk.shell;

import android.app.Activity;
import android.content.Context;

import com.norlanex.mdt.sdk.ad.appwallad.AppwallAdListener;
import com.norlanex.mdt.sdk.ad.appwallad.IAppwallActivityEvent;
import com.norlanex.mdt.sdk.ad.appwallad.IAppwallEvent;

public class EventLoader {

    public static IAppwallEvent loadAppwallEvent(Context context, String placementId, AppwallAdListener listener) {
        return null;
    }

    public static IAppwallActivityEvent loadAppwallActivityEvent(Activity activity) {
        return null;
    }
}
