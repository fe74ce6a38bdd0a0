/*
 * Stand-in for com.norlanex.mdt.sdk.ad.appwallad.AppwallAdListener of the mdt ad service SDK (not
 * served by any registry): what an app-wall ad reports.
 */
package com.norlanex.mdt.sdk.ad.appwallad;

public interface AppwallAdListener {

    /**
     * The app wall could not be loaded or shown; reason is the SDK's error code.
     */
    void onADFail(String reason);
}
