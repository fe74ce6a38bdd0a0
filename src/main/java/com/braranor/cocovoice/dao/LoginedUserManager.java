/*
 * Holds the logged-in user in a lazily loaded static field, backed by two preference keys: the
 * current user, and the last logged-in user. setCurrentUser writes both keys and the
 * SomaSpFileHelper copy, then broadcasts the change. removeCurrentUser drops only the current key,
 * and it moves the memory copy into the last-user key. The token, user id and logged-out checks
 * read the last-user key, so they keep answering after removeCurrentUser until clearPrefs wipes
 * the preferences.
 */
package com.braranor.cocovoice.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.dao.model.CurrentUser;

import java.util.UUID;

/**
 * Keeps the logged-in user in memory, in the CocoApp_Pref preferences, and in a copy in
 * SomaSpFileHelper.
 */
public class LoginedUserManager {
    private static final String TAG                 = "LoginedUserMgr";
    private static final String PREFERENCES_NAME         = "CocoApp_Pref";
    private static final String kCocoPre_LoginedUser     = "kCocoPre_LoginedUser";
    private static final String kCocoPre_LastLoginedUser = "kCocoPre_LastLoginedUser";
    /**
     * Volatile so the double-checked load in getCurrentUser publishes a fully built object; null
     * means not yet loaded or no user.
     */
    private volatile static CurrentUser currentUser;

    public static CurrentUser getCurrentUser() {
        if (currentUser == null ) {
            synchronized (LoginedUserManager.class) {
                // The check is repeated under the lock so that only one thread parses the stored
                // JSON.
                if (currentUser == null   ){
                    SharedPreferences pref = BabaApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
                    String strLoginJson = pref.getString(kCocoPre_LoginedUser, "");
                    if (TextUtils.isEmpty(strLoginJson)) {
                        // fall back to the copy kept outside the preferences
                        strLoginJson = SomaSpFileHelper.getCurrentUser();
                        if (TextUtils.isEmpty(strLoginJson)) {
                            // Nothing is cached on this path, so every later call reads both
                            // stores again until a user is saved.
                            return null;
                        }
                    }
                    AZusLog.d(TAG, "getCurrentLoginedUser- strLoginJson");
                    try {
                        // A parse failure is only logged and leaves the field null, so the next
                        // call tries the parse again.
                        currentUser = JSONUtils.fromJson(strLoginJson, CurrentUser.class);
                    } catch (Throwable e) {
                        AZusLog.e(TAG, "getCurrentLoginedUser- strLoginJson EXCEPTION");
                    }
                }
            }
        }
        return currentUser;
    }

    public static void setCurrentUser(CurrentUser user) {
        SharedPreferences pref = BabaApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final Editor editor = pref.edit();
        // A null user is ignored entirely; the stored user is cleared only by removeCurrentUser or
        // clearPrefs.
        if (user != null) {
        	if (TextUtils.isEmpty(user.getSessionTag())) {
        		// The tag is filled in before serializing, so the stored JSON and the in-memory
        		// object carry the same tag.
        		user.setSessionTag(UUID.randomUUID().toString());
        	}
            String strLoginJson = JSONUtils.toJson(user);
            editor.putString(kCocoPre_LastLoginedUser, strLoginJson);
            editor.putString(kCocoPre_LoginedUser, strLoginJson);
            AZusLog.d(TAG, "setCurrentLoginedUser " + kCocoPre_LoginedUser);
            LoginedUserManager.currentUser = user;
            editor.commit();

            SomaSpFileHelper.saveCurrentUser(strLoginJson);

            DaoBroadcasts.notifyCurrentUserChanged();
        }
    }

    /**
     * Holds the lock getCurrentUser loads under: a load on another thread between the memory
     * copy's clearing and the commit would read the stored user back.
     */
    public static synchronized void removeCurrentUser() {
        SomaSpFileHelper.deleteCurrentUser();
        
        SharedPreferences pref = BabaApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final Editor editor = pref.edit();
        editor.remove(kCocoPre_LoginedUser);
        if (currentUser != null) {
            // The last-user key is rewritten only when a memory copy exists; otherwise it keeps
            // whatever setCurrentUser stored before.
            editor.putString(kCocoPre_LastLoginedUser, JSONUtils.toJson(currentUser));
            currentUser = null;
        }
        editor.commit();
        AZusLog.d(TAG, "remove current user!");
    }

    public static CurrentUser getLastLoginedUser() {
        SharedPreferences pref = BabaApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String strLoginJson = pref.getString(kCocoPre_LastLoginedUser, "");
        if (TextUtils.isEmpty(strLoginJson)) {
            return null;
        }
        // Unlike getCurrentUser, this parses on every call, caches nothing and catches no
        // exception.
        return (CurrentUser)JSONUtils.fromJson(strLoginJson, CurrentUser.class);
    }

    public static String getLoginToken() {
        String token = null;
        // This reads the last-user key, which survives removeCurrentUser, so a token is still
        // returned after logout.
        CurrentUser currentUser = getLastLoginedUser();
        if (currentUser != null) {
            token = currentUser.getLoginTokenMemory();
        }
        return token;
    }

    public static String getLoginUserId() {
        String userid = null;
        CurrentUser currentUser = getLastLoginedUser();
        if (currentUser != null) {
            userid = String.valueOf(currentUser.getUserId());
        }
        return userid;
    }


    public static boolean isLoggedOut() {
        CurrentUser user = getLastLoginedUser();
        if (user != null) {
            return false;
        }

        // This branch is reached only when no last user is stored; after removeCurrentUser the
        // method returns false because that key is kept.
        user = getCurrentUser();
        return user == null;
    }

    public static void clearPrefs() {
        SomaSpFileHelper.deleteCurrentUser();
        
        SharedPreferences pref = BabaApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        final Editor editor = pref.edit();
        // clear removes every key in CocoApp_Pref, not just the two user keys.
        editor.clear();
        editor.commit();
        currentUser = null;
    }

}
