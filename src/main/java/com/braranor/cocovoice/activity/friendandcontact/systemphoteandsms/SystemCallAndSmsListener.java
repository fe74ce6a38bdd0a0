package com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms;

import com.braranor.cocovoice.activity.calllog2.SmsCallReceiver;

/**
 * The older generation's name for the watcher of the phone's call log and SMS inbox: the one watcher
 * is calllog2.SmsCallReceiver, which stores new numbers as upload records and asks for their upload.
 */
public class SystemCallAndSmsListener {

    private static SystemCallAndSmsListener instance;

    public static synchronized SystemCallAndSmsListener getInstance() {
        if (instance == null) {
            instance = new SystemCallAndSmsListener();
        }
        return instance;
    }

    public void registerReceiver() {
        SmsCallReceiver.getInstance().register();
    }
}
