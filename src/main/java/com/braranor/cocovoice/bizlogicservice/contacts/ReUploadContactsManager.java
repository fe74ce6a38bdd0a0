/*
 * Schedules a one-time re-upload of contacts at a random moment less than 14 days ahead, measured
 * on the server clock. On first need, checkUpload stores the chosen time in settings and posts a
 * delayed task on a private background thread. The task hands off to CompareContactManager and
 * then clears the need flag. Contact-load broadcasts received after construction re-post the task,
 * so the schedule is restored until the flag is cleared.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.contacts.systemcontact.AndroidContactsFactory;
import com.braranor.cocovoice.activity.helper.MatchContactHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.MatchContactModel;
import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

import java.util.Map;
import java.util.Random;

public class ReUploadContactsManager {

    private static ReUploadContactsManager instance;

    private final String TAG = ReUploadContactsManager.class.getSimpleName();

    private Handler handler;

    /**
     * Starts the worker thread before registering for the two contact-loading broadcasts, since
     * each broadcast posts to that handler.
     */
    private ReUploadContactsManager(){
        this.initHandler();
        CocoLocalBroadcastUtil.registerLocalBroadCast(contactsReceiver, "action_readcontact_end", "contactsloadmanager_action_loadcontacts_end");
    }

    public static ReUploadContactsManager getInstance(){
        if(instance == null)
            instance = new ReUploadContactsManager();
        return instance;
    }

    /**
     * With no stored app contacts there is nothing to re-upload, so the need flag is cleared. A
     * stored time of 0 means no moment has been chosen yet.
     */
    public void checkUpload(){
        if(SettingHelper.needReUploadContacts()){

            Map<String, MatchContactModel> contactsModelMap = MatchContactHelper.loadAllAppContacts();
            if(contactsModelMap!=null && !contactsModelMap.isEmpty()) {
                if(SettingHelper.getReUploadContactsTime() == 0)
                    SettingHelper.setReUploadContactsTime(computeReUploadTime());

                // Scheduling waits until device contacts are loaded; the load-end broadcasts
                // trigger it later otherwise.
                if(!AndroidContactsFactory.getContactPhoneNameMap().isEmpty())
                    scheduleReUpload();
            }else {
                SettingHelper.setNeedReUploadContacts(false);
            }

        }
    }

    private void initHandler(){
        if(handler == null){
            HandlerThread thread = new HandlerThread(ReUploadContactsManager.class.getSimpleName());
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    private Runnable reUploadRunnable = new Runnable() {
        @Override
        public void run() {
            // Both conditions are rechecked at run time because login state or the flag may have
            // changed since posting. Clearing the flag afterwards makes the re-upload run once.
            if(LoginedUserMgr.getCurrentLoginedUser() != null && SettingHelper.needReUploadContacts()){
                CompareContactManager.getInstance().checkReUpload();
                SettingHelper.setNeedReUploadContacts(false);
            }
        }
    };

    private void scheduleReUpload(){
        if(LoginedUserMgr.getCurrentLoginedUser() != null && SettingHelper.needReUploadContacts()) {
            // Removing any earlier post keeps a single pending task, however often this is called.
            handler.removeCallbacks(reUploadRunnable);
            long delay = SettingHelper.getReUploadContactsTime() - BabaAppRuntime.getInstance().getServerTimeMillisecond();
            // A time that has already passed runs after 10 seconds instead of immediately.
            if (delay <= 0)
                handler.postDelayed(reUploadRunnable, 10 * 1000);
            else
                handler.postDelayed(reUploadRunnable, delay);

            AZusLog.d(TAG, "checkUpload delay = " + delay);
        }
    }

    /**
     * Adds a random offset of up to 13 days, 23 hours and 59 minutes to server time. For example,
     * days 2, hour 3 and min 5 give 172800000 + 10800000 + 300000 = 183900000 ms. The largest day
     * term, 13 days, is 1123200000 and fits in an int.
     */
    private long computeReUploadTime(){
        Random random = new Random();
        int days = random.nextInt(14);
        int hour = random.nextInt(24);
        int min = random.nextInt(60);
        long serverTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();

        long reUploadtime = min * 60 * 1000 + serverTime;
        reUploadtime += hour * 60 * 60 * 1000;
        reUploadtime += days * 24 * 60 * 60 * 1000;
        return reUploadtime;
    }

    private BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scheduleReUpload();
        }
    };
}
