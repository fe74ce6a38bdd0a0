/*
 * Stand-in for com.google.android.gms.ads.mediation.OnContextChangedListener of the Google Mobile
 * Ads SDK: the served play-services-ads 8.4.0 does not have it yet. AdmobAdapter implements it.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

/**
 * A mediation adapter that is told when the context it shows ads in changes.
 */
public interface OnContextChangedListener {

    void onContextChanged(Context context);
}
