package com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms;

import com.braranor.cocovoice.activity.calllog2.CallSmsUploadManager;

/**
 * The older generation's name for the upload of the call and SMS partners: the one uploader is
 * calllog2.CallSmsUploadManager (the server's recent call logs, then the stored numbers, again after
 * each login).
 */
public class SystemPhoneAndSmsUploadManager {

    private static SystemPhoneAndSmsUploadManager instance;

    public static synchronized SystemPhoneAndSmsUploadManager getInstence() {
        if (instance == null) {
            instance = new SystemPhoneAndSmsUploadManager();
        }
        return instance;
    }

    public void getRecentCallLog() {
        CallSmsUploadManager.getInstance().scheduleSyncWhenOnline();
    }
}
