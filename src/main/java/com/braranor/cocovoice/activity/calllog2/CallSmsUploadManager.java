package com.braranor.cocovoice.activity.calllog2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.braranor.cocovoice.activity.cache.SystemCallSmsHelper;
import com.braranor.cocovoice.bizlogicservice.impl.FriendShipServiceImpl;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.List;

/**
 * Keeps the server's view of the phone's call/SMS partners: fetches the recent call logs the server
 * already holds (once per login, when asked), and uploads the numbers SmsCallReceiver stored. The
 * RPCs block, so they run on this class's own thread; both are retried after each socket login.
 */
public class CallSmsUploadManager {

    private static CallSmsUploadManager instance;

    private final Handler handler;
    private volatile boolean syncPending = false;

    private final Runnable syncTask = new Runnable() {
        @Override
        public void run() {
            if (!syncPending || LoginedUserManager.getCurrentUser() == null) {
                return;
            }
            if (FriendShipServiceImpl.getInstance().getRecentPhoneCallLogs()) {
                syncPending = false;
            }
        }
    };

    /**
     * Uploads the stored numbers in order and deletes each one the server accepted; the first
     * failure stops the run, so the rest wait for the next trigger.
     */
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            if (LoginedUserManager.getCurrentUser() == null) {
                return;
            }
            List<SystemCallAndSmsUploadModel> uploads = SystemCallSmsHelper.getSystemCallSmsUploads();
            if (uploads == null) {
                return;
            }
            for (SystemCallAndSmsUploadModel model : uploads) {
                if (!FriendShipServiceImpl.getInstance().uploadPhoneCallLog(model)) {
                    return;
                }
                SystemCallSmsHelper.removeUploadRecord(model);
            }
        }
    };

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(syncTask);
            uploadPending();
        }
    };

    private CallSmsUploadManager() {
        HandlerThread thread = new HandlerThread("CallSmsUploadManager");
        thread.start();
        handler = new Handler(thread.getLooper());
        LocalBroadcastHelper.registerReceiverActions(loginReceiver,
                "action_loginserver_success", "action_loginserver_resuccess");
    }

    public static synchronized CallSmsUploadManager getInstance() {
        if (instance == null) {
            instance = new CallSmsUploadManager();
        }
        return instance;
    }

    /**
     * Asks for the server's recent call logs now, and again after each login until it succeeds.
     */
    public void scheduleSyncWhenOnline() {
        syncPending = true;
        handler.post(syncTask);
    }

    void uploadPending() {
        handler.removeCallbacks(uploadTask);
        handler.post(uploadTask);
    }
}
