/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (Firebase push registration),
 * which the served AndroidX Firebase builds no longer have: a plain service that calls
 * onTokenRefresh each time it is started.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the push token may have changed; read the new one with
     * FirebaseInstanceId.getInstance().getToken().
     */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
