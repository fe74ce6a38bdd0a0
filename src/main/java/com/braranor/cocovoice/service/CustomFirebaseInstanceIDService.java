/*
 * Passes each refreshed Firebase registration token to the account server and saves it in
 * preferences under "prefence_gcm_key", so the same token is not sent twice. The refresh callback
 * reads the token and hands it to the static onRegistered through updateToken.
 */
package com.braranor.cocovoice.service;

import com.obrilia.android.util.AZusLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.impl.AccountRequestManager;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService{

    public static void onRegistered(String deviceToken) {
        // Null or empty tokens are dropped.
        if (deviceToken != null && deviceToken.length() >= 1) {
            AZusLog.e("FirebaseIDService", "onRegistered Registration ID arrived: " + deviceToken);
            // The "" default means the first non-empty token always differs and gets sent.
            String deviceToken_old = BabaApplication.getPreferences().getString("prefence_gcm_key", "");
            // Only report and store the token when it differs from the saved one.
            if (deviceToken_old != null && !deviceToken_old.equals(deviceToken)) {
                AccountRequestManager.getInstance().updateDeviceToken(deviceToken);
                BabaApplication.getPreferences().putString("prefence_gcm_key", deviceToken);
            }
        }
    }

    @Override
    public void onTokenRefresh() {
        // This token may be null; onRegistered then ignores it.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AZusLog.d("FirebaseIDService", "Refreshed token: " + refreshedToken);
        updateToken(refreshedToken);
    }

    private void updateToken(String refreshedToken) {
        onRegistered(refreshedToken);
    }

}
