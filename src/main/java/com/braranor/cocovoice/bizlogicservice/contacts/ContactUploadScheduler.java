/*
 * Schedules a single forced contact comparison at a stored time, for as long as the re-upload flag
 * is set. scheduleUploadIfNeeded clears the flag when there are no stored match contacts. When no
 * time is stored yet, it picks and stores a random time within 14 days of server time. Each time
 * contact reading or loading ends, a local broadcast calls scheduleUpload again, which replaces
 * any pending task on a dedicated handler thread. The task checks login and the flag again, runs
 * forceCompare and clears the flag, so one flag setting leads to one comparison.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.cache.MatchContactFacade;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.contacts.model.ContactsFactory;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

import java.util.Map;
import java.util.Random;

public class ContactUploadScheduler {
    private static ContactUploadScheduler instance = null;
    private final String tag = ContactUploadScheduler.class.getSimpleName();
    private Handler handler;
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ContactUploadScheduler.this.scheduleUpload();
        }
    };
    private Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            // The conditions are checked again because they may have changed while the task was
            // waiting.
            if (LoginedUserManager.getCurrentUser() == null) {
                return;
            }
            if (!UserPrefs.isContactNeedReupload()) {
                return;
            }
            ContactSyncManager.getInstance().forceCompare();
            UserPrefs.setContactNeedReupload(false);
        }
    };

    private ContactUploadScheduler() {
        initHandler();
        LocalBroadcastHelper.registerReceiverActions(this.uploadReceiver, "action_readcontact_end", "contactsloadmanager_action_loadcontacts_end");
    }

    public static ContactUploadScheduler getInstance() {
        if (instance == null) {
            instance = new ContactUploadScheduler();
        }
        return instance;
    }

    public void scheduleUploadIfNeeded() {
        if (!UserPrefs.isContactNeedReupload()) {
            return;
        }
        Map<String, MatchContactModel> map = MatchContactFacade.getMatchContactsByPhone();
        if (map == null || map.isEmpty()) {
            UserPrefs.setContactNeedReupload(false);
            return;
        }
        // The time is chosen only once while it is 0, so later calls keep the same target.
        if (UserPrefs.getContactReuploadTime() == 0) {
            UserPrefs.setContactReuploadTime(randomUploadTime());
        }
        // The upload is scheduled only when phone labels are available. Otherwise the receivers
        // registered in the constructor schedule it later.
        if (!ContactsFactory.getPhoneLabels().isEmpty()) {
            scheduleUpload();
        }
    }

    private void initHandler() {
        if (this.handler != null) {
            return;
        }
        HandlerThread thread = new HandlerThread("ReUploadContactsManager");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    private void scheduleUpload() {
        if (LoginedUserManager.getCurrentUser() == null) {
            return;
        }
        if (!UserPrefs.isContactNeedReupload()) {
            return;
        }
        // Removing the pending task first means repeated calls never queue more than one.
        this.handler.removeCallbacks(this.uploadTask);
        long delay = UserPrefs.getContactReuploadTime() - SessionManager.getInstance().getServerTime();
        // A target time already in the past runs the task 10 s from now. For example, a delay of
        // -5000 becomes 10000 ms.
        if (delay <= 0) {
            this.handler.postDelayed(this.uploadTask, 10000);
        } else {
            this.handler.postDelayed(this.uploadTask, delay);
        }
        AZusLog.d(this.tag, "checkUpload delay = " + delay);
    }

    // Random point in time within the next 14 days, based on server time
    private long randomUploadTime() {
        Random r = new Random();
        int days = r.nextInt(14);
        int hours = r.nextInt(24);
        // None of the int products overflows, because the largest is 13 days, or 1,123,200,000 ms.
        // For example, 2 days, 5 hours and 30 minutes adds 192,600,000 ms to server time.
        return ((long) (r.nextInt(60) * 60 * 1000)) + ((long) (hours * 60 * 60 * 1000)) + ((long) (days * 24 * 60 * 60 * 1000)) + SessionManager.getInstance().getServerTime();
    }
}
