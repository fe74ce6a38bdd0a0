/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase push messages);
 * the registry serves only AndroidX builds. A plain service: each intent it is started with is a
 * message, handed to onMessageReceived on a worker thread.
 */
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

public class FirebaseMessagingService extends IntentService {

    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when a new push token has been issued.
     */
    public void onNewToken(String token) {
    }

    public void onMessageSent(String messageId) {
    }

    public void onSendError(String messageId, Exception exception) {
    }
}
