/*
 * Stand-in for com.norlanex.mdt.sdk.ad.appwallad.IAppwallEvent of the mdt ad service SDK (not served
 * by any registry): the app wall the SDK's loaded code provides.
 */
package com.norlanex.mdt.sdk.ad.appwallad;

import android.content.Context;

public interface IAppwallEvent {

    void load(Context context);

    boolean isReady();

    void show(Context context);

    void destroy();
}
