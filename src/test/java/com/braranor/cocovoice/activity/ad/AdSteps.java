package com.braranor.cocovoice.activity.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

/**
 * Steps of the ad tests.
 */
public class AdSteps {

    /**
     * The phone has no Google Play services app: binding its advertising-id service fails, as on
     * such a phone (the ad networks then ask without an advertising id).
     */
    public static void noPlayServices(Application app) {
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }
}
