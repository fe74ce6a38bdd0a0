package com.braranor.cocovoice.service;

import com.obrilia.android.util.AZusLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.cache.UserDataManager;

/**
 * Entry point for push messages. Every message, with a data payload or not, ends by making sure
 * BackgroundService is running.
 */
public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    public CustomFirebaseMessagingService() {
    }
    @Override
    public void onMessageReceived(RemoteMessage message) {
        AZusLog.d("FirebaseMessageService", "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            AZusLog.d("FirebaseMessageService", "Message data payload: " + message.getData());
            PushMessageDispatcher.onPushMessage(message.getData());
        }

        BackgroundService.startIfNeeded();

    }
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AZusLog.e("FirebaseMessageService", "onNewToken arrived: " + token);
        updateDeviceToken(token);
    }
    /**
     * Null or empty tokens are ignored. Only a token that differs from the stored one is sent, and
     * it is saved only after requestUserKey returns.
     */
    private static void updateDeviceToken(String gcmKey) {
        if (gcmKey == null ||gcmKey.length() < 1) {
            return;
        }
        AZusLog.e("FirebaseMessageService", "updateDeviceToken: " + gcmKey);
        String gcmKeyLocal = getDeviceToken();
        if (!gcmKey.equals(gcmKeyLocal)) {
            UserDataManager
                    .requestUserKey(gcmKey);

            BabaApplication.getPreferences().putString(
                    "prefence_gcm_key", gcmKey);
        }
    }

    /**
     * Returns an empty string when no token has been stored, and this never equals a non-empty
     * token.
     */
    public static String getDeviceToken(){
        return BabaApplication.getPreferences()
                .getString("prefence_gcm_key", "");
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        AZusLog.i("FirebaseMessageService","on message sent:"+s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        AZusLog.w("FirebaseMessageService","on message sent error:"+s);
    }
}
