/*
 * Lazily starts three background HandlerThreads, one each for general work, sync and remote
 * control, and hands out a Handler bound to each looper. Every getter calls the synchronized
 * initializer first, so the threads start on first access from any caller and are created only
 * once.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.os.Handler;
import android.os.HandlerThread;

import com.obrilia.android.tcplogin.ServerNotifyImplBase;

public class CocoServerNotifyImplBase extends ServerNotifyImplBase {
    /**
     * Set only after all three handlers exist; the class lock makes the check and creation run
     * once.
     */
    private static boolean bInited = false;
    private static Handler workHandler;
    private static Handler syncHandler;
    private static Handler remoteControlHandler;

    public CocoServerNotifyImplBase() {
    }

    public static synchronized void initWorkerHandler() {
        if (!bInited) {
            HandlerThread t = new HandlerThread("CocoServerNotifyImplBaseHandler");
            t.start();
            workHandler = new Handler(t.getLooper());

            HandlerThread t2 = new HandlerThread("syncHandler");
            t2.start();
            syncHandler = new Handler(t2.getLooper());

            HandlerThread t3 = new HandlerThread("remoteControl");
            t3.start();
            remoteControlHandler = new Handler(t3.getLooper());
            bInited = true;
        }

    }

    public static Handler getWorkHandler() {
        initWorkerHandler();
        return workHandler;
    }

    public static Handler getSyncHandler() {
        initWorkerHandler();
        return syncHandler;
    }


    public static Handler getRemoteControlHandler() {
        initWorkerHandler();
        return remoteControlHandler;
    }
}
