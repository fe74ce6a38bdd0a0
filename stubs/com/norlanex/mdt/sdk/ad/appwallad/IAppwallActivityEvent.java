/*
 * Stand-in for com.norlanex.mdt.sdk.ad.appwallad.IAppwallActivityEvent of the mdt ad service SDK (not
 * served by any registry): the app-wall screen the SDK's loaded code provides.
 */
package com.norlanex.mdt.sdk.ad.appwallad;

import android.app.Activity;

public interface IAppwallActivityEvent {

    void onCreate(Activity activity);
}
