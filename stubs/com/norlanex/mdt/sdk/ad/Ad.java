/*
 * Stand-in for com.norlanex.mdt.sdk.ad.Ad of the mdt ad service SDK (not served by any registry):
 * an ad that can be loaded and destroyed.
 */
package com.norlanex.mdt.sdk.ad;

import android.content.Context;

public interface Ad {

    void loadAd(Context context);

    void destroy(Context context);
}
