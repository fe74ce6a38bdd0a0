package com.braranor.baba;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A phone with Google Play services installed and up to date, for the screens that need them (the
 * in-app map): a test names this shadow and instruments "com.google.android.gms.common" in its
 * Config; the library's own check looks for the Play services app, which the test device lacks.
 */
@Implements(GooglePlayServicesUtil.class)
public class PlayServices {

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
