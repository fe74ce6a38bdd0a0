package com.braranor.cocovoice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs while a shared music file plays in the chat, so the process counts as having a started
 * service and is less likely to be killed in the background; MusicController starts it with the
 * playback and stops it on reset.
 */
public class MusicPlayerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
