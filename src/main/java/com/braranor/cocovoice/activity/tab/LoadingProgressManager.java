/*
 * Tracks when the main tab's first data load is done for the current user. A singleton registers a
 * local broadcast receiver in its constructor and sets flags as favourite, contact and
 * matched-user results arrive; once all three are true, tryFinishLoading lifts the progress bounds
 * and calls markLoadingFinished, which stores true under the uid in shared preferences and
 * broadcasts "syncdataprogress_end". adjustProgress lets a caller step a progress value by one per
 * call, held at 99 until then. The static methods read, set and remove that stored flag, so the
 * result survives the singleton being reset.
 */
package com.braranor.cocovoice.activity.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.bizlogicservice.contacts.ContactMatcher;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public class LoadingProgressManager {

    static LoadingProgressManager instance;

    /**
     * Starts true, so the favourite branch of the receiver never changes anything and finishing
     * waits only on contacts and matched users.
     */
    private boolean favouriteLoaded = true;
    private boolean contactLoaded = false;
    private boolean matchedUsersLoaded = false;
    private boolean syncFinished = false;
    /**
     * Bounds for adjustProgress; tryFinishLoading moves them to 100 and 101 so that progress may
     * reach and pass 100.
     */
    private int progressFloor = 0;
    private int progressCeiling = 100;
    /**
     * When true, the next adjustProgress call restarts counting from 0 and clears the flag.
     */
    private boolean resetProgress = false;

    private static SharedPreferences prefs;

    private LoadingProgressManager() {
        progressFloor = 0;
        progressCeiling = 100;
        registerReceiver();
    }

    public static LoadingProgressManager getInstance() {
        synchronized (LoadingProgressManager.class) {
            if (instance == null) {
                instance = new LoadingProgressManager();
            }
        }
        return instance;
    }

    /**
     * Runs under the instance lock so the three flags and the new bounds are read and written
     * together.
     */
    public void tryFinishLoading() {
        synchronized (this) {
            if (favouriteLoaded && contactLoaded && matchedUsersLoaded) {
                progressCeiling = 101;
                progressFloor = 100;
                markLoadingFinished();
            }
        }
    }

    /**
     * Before finishing (floor 0, ceiling 100): 98 becomes 99, and 99 becomes 100 but is clamped
     * back to 99, so it stalls there. After finishing (floor 100, ceiling 101): 50 becomes 51 and
     * is raised to 100, while 100 becomes 101.
     */
    public int adjustProgress(int currentProgress) {
        int ret = currentProgress;
        synchronized (this) {
            if (resetProgress) {
                resetProgress = false;
                ret = 0;
            }

            if (ret < progressCeiling)
                ret++;
            if (ret < progressFloor)
                ret = progressFloor;
            if (ret >= 100 && progressFloor < 100)
                ret = 99;
        }

        return ret;
    }

    /**
     * Called from the constructor, so listening starts with the first getInstance call.
     */
    private void registerReceiver() {
        AZusLog.e("loading", "initReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("favouratefragment_load_finish");
        filter.addAction("contactfragment_load_finish");
        filter.addAction("action_getmatchusers_end");
        LocalBroadcastHelper.registerReceiver(loadReceiver, filter);
    }

    /**
     * Stops listening and drops the singleton, so the next getInstance builds a new one with fresh
     * flags and registers again.
     */
    public void unregisterReceiver() {
        LocalBroadcastHelper.unregisterReceiver(loadReceiver);
        instance = null;
    }

    private BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String action = intent.getAction();
            AZusLog.d("loading", action);
            // Every action first polls ContactMatcher; once contacts are synced the matched-users
            // flag is set here, so the favourite and contact checks below can count in the same
            // call.
            if (!matchedUsersLoaded) {
                matchedUsersLoaded = ContactMatcher.isContactsSynced();
                AZusLog.d("loading", "isFirstMatched" + matchedUsersLoaded);
                if (matchedUsersLoaded) {
                    syncFinished = false;
                    tryFinishLoading();
                    UserDataManager.setMatchEnd();
                }
            }

            if ("favouratefragment_load_finish".equals(action)) {
                // Favourite and contact results are ignored while matched users are not loaded; a
                // broadcast that arrives earlier is not remembered.
                if (matchedUsersLoaded && !favouriteLoaded) {
                    favouriteLoaded = true;
                    tryFinishLoading();
                }
            }

            if ("contactfragment_load_finish".equals(action)) {
                if (!contactLoaded && matchedUsersLoaded) {
                    contactLoaded = true;
                    tryFinishLoading();
                }
            }

            if ("action_getmatchusers_end".equals(action)) {
                if (!matchedUsersLoaded) {
                    // A missing errcode defaults to 2, so only an explicit 1 marks matched users
                    // as loaded.
                    int code = intent.getIntExtra("extra_errcode", 2);
                    AZusLog.e("loading", "GETMATCHEDUSER_LOAD_FINISH code = " + code);
                    if (1 == code) {
                        syncFinished = false;
                        matchedUsersLoaded = true;
                        tryFinishLoading();
                        UserDataManager.setMatchEnd();
                    }
                }
            }
        }
    };

    /**
     * 跳过mainTab的等待。
     */
    private boolean forceDone = false;

    /**
     * A uid of -1 is reported as finished. The preference file is opened lazily and shared by all
     * the static methods, keyed by the uid as a string.
     */
    public static boolean isLoadingFinished() {
        long uid = AppUtils.getCurrentUid();
        if (uid != -1) {
            if (prefs == null)
                prefs = BabaApplication.getAppContext().getSharedPreferences("maintab_load_progress", Context.MODE_PRIVATE);
            return prefs.getBoolean(uid + "", false);
        }
        return true;
    }

    public static void markLoadingFinished() {
        AZusLog.e("setLoadingSyncDataFinish", "setLoadingSyncDataFinish");
        long uid = AppUtils.getCurrentUid();
        if (uid != -1) {
            if (prefs == null)
                prefs = BabaApplication.getAppContext().getSharedPreferences("maintab_load_progress", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(uid + "", true);
            // commit writes synchronously before the broadcast, so a receiver that calls
            // isLoadingFinished sees true.
            editor.commit();
            //通知同步完成
            Intent in = new Intent("syncdataprogress_end");
            LocalBroadcastHelper.sendLocalBroadcast(in);
        }
    }

    /**
     * Removing the key makes isLoadingFinished return false again for that uid.
     */
    public static void clearLoadingFinished(long uid) {
        if (uid != -1) {
            if (prefs == null)
                prefs = BabaApplication.getAppContext().getSharedPreferences("maintab_load_progress", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(uid + "");
            editor.commit();
        }
    }

    /**
     * Without an instance only the stored per-uid flag counts.
     */
    public static boolean isLoadingDone() {
        if(instance==null){
            return isLoadingFinished();
        }
        return instance.forceDone || isLoadingFinished();
    }

    /**
     * Tolerates a null instance and holds the same class lock that getInstance uses, so a reset
     * cannot interleave with creation.
     */
    public static void resetInstance() {
        synchronized (LoadingProgressManager.class) {
            if (instance != null) {
                LocalBroadcastHelper.unregisterReceiver(instance.loadReceiver);
            }
            instance = null;
        }
    }
}
