/*
 * Persists phone-activation data in one private SharedPreferences file: an ActivateInfo and an
 * SMSAuthcodeObserverConfig, each stored as a JSON string, plus a comma-separated list of mobiles
 * stored as plain text. The two JSON objects are read lazily into static volatile caches using
 * double-checked locking on the class. Only the first get after startup, or after a remove or
 * clear, parses preferences. Each save writes preferences and replaces the cache in the same call,
 * and every write uses commit(), which writes synchronously on the calling thread.
 */
package com.braranor.cocovoice.ui.login.verifyphone;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.httpservice.bean.SMSAuthcodeObserverConfig;

public class ActivateDataHelper {
    private static final String logTag = ActivateDataHelper.class.getSimpleName();

    /**
     * Null means "not loaded". If the stored JSON yields null or throws, the cache stays null and
     * every later get reads and parses preferences again.
     */
    private static volatile SMSAuthcodeObserverConfig smsObserverConfigCache = null;

    public static final String KEY_SMS_OBSERVER_CONFIG = "key_smsobserver_config";

    /**
     * Follows the same null-means-not-loaded rule as the config cache, guarded by the same class
     * lock.
     */
    private static volatile ActivateInfo activateInfoCache = null;


    public static void removeActivateInfo() {
        clearActivateInfo();
    }

    public static ActivateInfo getActivateInfo() {
        return loadActivateInfo();
    }

    /**
     * A null info is ignored, so saving null never clears stored data; use removeActivateInfo for
     * that.
     */
    public static void saveActivateInfo(ActivateInfo info) {
        if (info != null) {
            storeActivateInfo(info);
        }
    }

    private static ActivateInfo loadActivateInfo() {
        // The unsynchronized first check keeps reads cheap once loaded. Volatile makes sure a
        // reference published inside the lock is seen by other threads.
        if (activateInfoCache == null) {
            synchronized (ActivateDataHelper.class) {
                if (activateInfoCache == null) {
                    // A missing key gives an empty string, which goes straight to the JSON parser.
                    String json = getPrefs().getString("key_resetpwdinfo", "");
                    try {
                        activateInfoCache = JSONUtils.fromJson(json, ActivateInfo.class);
                    } catch (Exception e) {
                        // A parse failure is logged and swallowed, so callers get null instead of
                        // an exception.
                        AZusLog.e(logTag, e);
                    }

                    AZusLog.d(logTag, "getPhoneInfo--" + activateInfoCache);
                }
            }
        }

        return activateInfoCache;
    }

    private static void storeActivateInfo(ActivateInfo info) {
        if (info != null) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("key_resetpwdinfo", JSONUtils.toJson(info));
            // The cache is replaced before commit, so a failed commit still leaves the new info in
            // memory until the next clear or restart.
            activateInfoCache = info;
            editor.commit();
            AZusLog.d(logTag, "setVerifyPhoneInfo--" + info);
        }
    }

    private static void clearActivateInfo() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove("key_resetpwdinfo");
        editor.commit();
        // The cache is cleared after the key is removed, so the next get rereads preferences and
        // finds nothing.
        activateInfoCache = null;
        AZusLog.d(logTag, "removeVerifyPhoneInfo--" + activateInfoCache);
    }

    public static String getSentMobiles() {
        // Returns an empty string, not null, when no list was ever saved.
        String mobiles = getPrefs().getString("key_SentMobilelist", "");
        AZusLog.d(logTag, "getSentMobiles--" + mobiles);
        return mobiles;
    }

    public static void removeSentMobiles() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove("key_SentMobilelist");
        editor.commit();
        AZusLog.d(logTag, "removeSentMobiles--");
    }

    /**
     * Keeps a comma-separated list. The duplicate check compares whole comma-separated entries,
     * so a mobile is appended only if no stored entry equals it.
     */
    public static void updateSentMobilelist(String mobile) {
        // A null or empty mobile is ignored and the stored list is left as it is.
        if (!TextUtils.isEmpty(mobile)) {
            String dbMobiles = getSentMobiles();
            String listResurt = mobile;
            if (!TextUtils.isEmpty(dbMobiles)) {
                // For example, with stored "111,222", mobile "22" gives ",111,222," which does not
                // contain ",22,", so the list becomes "111,222,22". Mobile "222" is found, so the
                // list is unchanged.
                if (!("," + dbMobiles + ",").contains("," + mobile + ",")) {
                    listResurt = dbMobiles + "," + mobile;
                } else {
                    listResurt = dbMobiles;
                }
            }

            AZusLog.d(logTag, "updateSentMobilelist--" + listResurt);
            // The list is written back even when it did not change.
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("key_SentMobilelist", listResurt);
            editor.commit();
        }
    }

    public static SMSAuthcodeObserverConfig getSMSAuthcodeObserverConfig() {
        if (smsObserverConfigCache == null) {
            synchronized (ActivateDataHelper.class) {
                if (smsObserverConfigCache == null) {
                    String json = getPrefs().getString(KEY_SMS_OBSERVER_CONFIG, "");
                    try {
                        smsObserverConfigCache = JSONUtils.fromJson(json, SMSAuthcodeObserverConfig.class);
                    } catch (Exception e) {
                        AZusLog.e(logTag, e);
                    }
                    AZusLog.d(logTag, "getSMSAuthcodeObserverConfig--" + smsObserverConfigCache);
                }
            }
        }
        return smsObserverConfigCache;
    }

    /**
     * A null config is ignored; the cache is set before commit, as in storeActivateInfo.
     */
    public static void saveSMSAuthcodeObserverConfig(SMSAuthcodeObserverConfig config) {
        if (config != null) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(KEY_SMS_OBSERVER_CONFIG, JSONUtils.toJson(config));
            smsObserverConfigCache = config;
            editor.commit();
            AZusLog.d(logTag, "setSMSAuthcodeObserverConfig--" + config);
        }
    }

    public static void removeSMSAuthcodeObserverConfig() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(KEY_SMS_OBSERVER_CONFIG);
        editor.commit();
        smsObserverConfigCache = null;
        AZusLog.d(logTag, "removemSMSObserverConfig--");
    }

    private static SharedPreferences getPrefs() {
        // Mode 0 is Context.MODE_PRIVATE. The instance is looked up from the application context
        // on every call.
        SharedPreferences prefs = ApplicationHelper.getContext().getSharedPreferences("Pref_verifyphone_info", 0);

        return prefs;
    }

    /**
     * Wipes the preferences file and drops both in-memory caches, so the next get reads
     * preferences again.
     */
    public static void clear() {
        SharedPreferences.Editor editor = getPrefs().edit();
        // This also drops the sent-mobile list, since it lives in the same file.
        editor.clear();
        editor.commit();
        activateInfoCache = null;
        smsObserverConfigCache = null;
    }
}
