/*
 * Persists the current ActivateInfo and an SMSAuthcodeObserverConfig as JSON strings in one
 * private SharedPreferences file, and keeps each in a volatile static cache. Reads fill a cache
 * once with double-checked locking on the class, writes set the cache and then commit, and
 * removals commit and then drop the cache. A sent-mobiles list is only read and removed, as a raw
 * string with no cache.
 */
package com.braranor.cocovoice.ui.login.verifyphone;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.httpservice.bean.SMSAuthcodeObserverConfig;

/**
 *验证手机号码信息保存
 */
public class ActivateInfoStore {

    private static final String logTag="a";
    private static final String PREFS_PHONE = "Pref_verifyphone_info";
    private static final String KEY_IDENTITY = "key_resetpwdinfo";
    private static final String KEY_SMS_AUTH_OBSERVCONFIG = "key_smsobserver_config";
    private static final String KEY_SMS_SENT_MOBOLSLIST = "key_SentMobilelist";
    /**
     * getActivateInfo hands out this same instance, so a caller's changes to it show in later gets
     * even before they are saved.
     */
    private static volatile ActivateInfo  cachedPhoneInfo = null;
    private static volatile SMSAuthcodeObserverConfig cachedManageSmsConfig = null;

    public static void clearActivateInfo() {
        removeActivateInfo();
    }

    public static ActivateInfo getActivateInfo() {
        return loadActivateInfo();
    }

    public static void saveActivateInfo(ActivateInfo phoneinfo) {
        if (phoneinfo==null) return;
        writeActivateInfo(phoneinfo);
    }
    private static ActivateInfo loadActivateInfo() {
        if (cachedPhoneInfo == null) {
            synchronized (ActivateInfoStore.class)
            {
                if (cachedPhoneInfo == null) {
                    final String json = getPrefs().getString(KEY_IDENTITY, "");
                    try {
                        // A parse failure is logged and leaves the cache null, so the next call
                        // reads the prefs again.
                        cachedPhoneInfo=JSONUtils.fromJson(json,ActivateInfo.class);
                    } catch (Exception e) {
                        AZusLog.e(logTag, e);
                    }
                    // the info holds the session id and device key, so only its presence is logged
                    AZusLog.d(logTag,"getPhoneInfo--"+(cachedPhoneInfo!=null));
                }
            }
        }
        return cachedPhoneInfo;
    }

    private static void writeActivateInfo(ActivateInfo phoneinfo) {
        if(phoneinfo==null)return;
        final SharedPreferences.Editor editor = getPrefs().edit();
        // commit() writes synchronously on the calling thread; the cache already holds the new
        // object by then, whether or not the commit succeeds.
        editor.putString(KEY_IDENTITY, JSONUtils.toJson(phoneinfo));
        cachedPhoneInfo = phoneinfo;
        editor.commit();
        AZusLog.d(logTag,"setVerifyPhoneInfo--");
    }

    private static void removeActivateInfo() {

        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(KEY_IDENTITY);
        editor.commit();
        cachedPhoneInfo = null;
        AZusLog.d(logTag,"removeVerifyPhoneInfo--"+cachedPhoneInfo);
    }
    public static String getSentMobiles()
    {
        // Returned unparsed and uncached; this class never writes this key.
        final String json = getPrefs().getString(KEY_SMS_SENT_MOBOLSLIST, "");
        AZusLog.d(logTag,"getSentMobiles--"+json);
        return json;

    }
    public static void removeSentMobiles() {

        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(KEY_SMS_SENT_MOBOLSLIST);
        editor.commit();

        AZusLog.d(logTag,"removeSentMobiles--");
    }

    public static SMSAuthcodeObserverConfig getSmsObserverConfig()
    {
        // Same one-time load as loadActivateInfo, with its own cache.
        if (cachedManageSmsConfig == null) {
            synchronized (ActivateInfoStore.class)
            {
                if (cachedManageSmsConfig == null) {
                    final String json = getPrefs().getString(KEY_SMS_AUTH_OBSERVCONFIG, "");
                    try {
                        cachedManageSmsConfig=JSONUtils.fromJson(json,SMSAuthcodeObserverConfig.class);
                    } catch (Exception e) {
                        AZusLog.e(logTag, e);
                    }
                    AZusLog.d(logTag,"getSMSAuthcodeObserverConfig--"+cachedManageSmsConfig);
                }
            }
        }
        return cachedManageSmsConfig;
    }
    public static void saveSmsObserverConfig(SMSAuthcodeObserverConfig config) {
        // A null config is ignored rather than clearing the stored one.
        if(config==null)return;
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(KEY_SMS_AUTH_OBSERVCONFIG, JSONUtils.toJson(config));
        cachedManageSmsConfig = config;
        editor.commit();
        AZusLog.d(logTag,"setSMSAuthcodeObserverConfig--"+config);
    }

    public static void removeSmsObserverConfig() {

        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(KEY_SMS_AUTH_OBSERVCONFIG);
        editor.commit();
        cachedManageSmsConfig = null;
        AZusLog.d(logTag,"removemSMSObserverConfig--");
    }
    private static SharedPreferences getPrefs() {
        // Looked up on every call, so ApplicationHelper.getContext() must be set before any method
        // here runs.
        return ApplicationHelper.getContext().getSharedPreferences(PREFS_PHONE, Context.MODE_PRIVATE);
    }

    /**
     * Clears the file and drops both static caches, so the next get reads prefs again.
     */
    public static void clearAll(){
        // Unlike clearActivateInfo, this also drops the sent-mobiles list and the observer config.
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.clear();
        editor.commit();
        cachedPhoneInfo = null;
        cachedManageSmsConfig = null;
    }
}
