package com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.braranor.cocovoice.activity.helper.SystemCallAndSmsHelper;
import com.braranor.cocovoice.bizlogicservice.impl.FriendshipRpcServiceImpl;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsUploadModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import java.util.List;

/**
 * Keeps the server's view of the phone's call/SMS partners: fetches the recent call logs the server
 * already holds (when asked), and uploads the numbers SystemCallAndSmsListener stored. The RPCs
 * block, so they run on this class's own thread; both are retried after each socket login.
 */
public class SystemPhoneAndSmsUploadManager {

    private static SystemPhoneAndSmsUploadManager instance;

    private final Handler handler;
    private volatile boolean getPending = false;

    private final Runnable getTask = new Runnable() {
        @Override
        public void run() {
            if (!getPending || LoginedUserMgr.getCurrentLoginedUser() == null) {
                return;
            }
            if (FriendshipRpcServiceImpl.getInstance().getrecentphonecalllogs()) {
                getPending = false;
            }
        }
    };

    /**
     * Uploads the stored numbers in order and deletes each one the server accepted; the first
     * failure stops the run.
     */
    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            if (LoginedUserMgr.getCurrentLoginedUser() == null) {
                return;
            }
            List<SystemCallAndSmsUploadModel> uploads = SystemCallAndSmsHelper.loadAllUploadModels();
            if (uploads == null) {
                return;
            }
            for (SystemCallAndSmsUploadModel model : uploads) {
                if (!FriendshipRpcServiceImpl.getInstance().uploadphonecalllog(model)) {
                    return;
                }
                SystemCallAndSmsHelper.deleteUploadModel(model);
            }
        }
    };

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(getTask);
            upload();
        }
    };

    private SystemPhoneAndSmsUploadManager() {
        HandlerThread thread = new HandlerThread("SystemPhoneAndSmsUploadManager");
        thread.start();
        handler = new Handler(thread.getLooper());
        CocoLocalBroadcastUtil.registerLocalBroadCast(loginReceiver, "action_loginserver_success",
                "action_loginserver_resuccess");
    }

    public static synchronized SystemPhoneAndSmsUploadManager getInstence() {
        if (instance == null) {
            instance = new SystemPhoneAndSmsUploadManager();
        }
        return instance;
    }

    /**
     * Fetches the server's recent call logs now, and again after each login until it succeeds.
     */
    public void getRecentCallLog() {
        getPending = true;
        handler.post(getTask);
    }

    void upload() {
        handler.removeCallbacks(uploadTask);
        handler.post(uploadTask);
    }
}
