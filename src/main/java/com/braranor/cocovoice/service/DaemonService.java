package com.braranor.cocovoice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started at application start on old Android versions (API 14-20) to keep the process, and with it
 * the server connection, alive; the system restarts it after it kills the process.
 */
public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
