/*
 * Keeps the logged-in user as a CurrentUser, cached in a static field and stored as JSON in the
 * CocoApp_Pref preferences, with a file copy through SomaSpFileHelper. Reads load lazily, falling
 * back to that file, and cache the result; writes update memory, both preference keys and the
 * file, then broadcast. The kCocoPre_LastLoginedUser key survives removeCurrentUser, so the
 * getLastEver helpers can still read the last account after logout, and they parse it afresh on
 * each call.
 */
package com.braranor.cocovoice.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.dao.model.CurrentUser;

import java.util.UUID;

/**
 * Manages the logined user, held in memory and in shared preferences.
 * 
 * setCurrentLoginedUser also sends the current user change broadcast.
 */
public class LoginedUserMgr {

	/**
	 * Volatile so the double-checked read in getCurrentLoginedUser sees a fully set value from
	 * other threads; null means not loaded yet or logged out.
	 */
	private volatile static CurrentUser currentUser = null;

	public static CurrentUser getCurrentLoginedUser() {
		if (currentUser == null) {
			synchronized (LoginedUserMgr.class) {
				// The second null test stops two threads that both saw null from each parsing the
				// stored JSON.
				if (currentUser == null) {
					SharedPreferences preferences  = ApplicationHelper.getContext().getSharedPreferences("CocoApp_Pref",
				                Context.MODE_PRIVATE);
					String strLoginJson = preferences.getString("kCocoPre_LoginedUser", "");
					if (TextUtils.isEmpty(strLoginJson)) {
						// Falls back to the file copy when the preference key is empty; if both
						// are empty, null is returned and nothing is cached, so the next call
						// reads storage again.
						strLoginJson = SomaSpFileHelper.getCurrentUser();
						if (TextUtils.isEmpty(strLoginJson)) return null;
					}

					AZusLog.d("LoginedUserMgr", "getCurrentLoginedUser- strLoginJson");
					try {
						// If parsing fails, the field stays null and each later call retries the
						// parse.
						currentUser = JSONUtils.fromJson(strLoginJson, CurrentUser.class);
					} catch (Throwable e) {
						AZusLog.e("LoginedUserMgr", "getCurrentLoginedUser- strLoginJson EXCEPTION");
					}
				}
			}
		}
		return currentUser;
	}

	public static void setCurrentLoginedUser(CurrentUser cuser) {
		Editor editor = ApplicationHelper.getContext().getSharedPreferences("CocoApp_Pref",
                Context.MODE_PRIVATE).edit();
		if (cuser != null) {
			// The tag is set before serializing, so the stored JSON and the cached object carry
			// the same tag.
			if (TextUtils.isEmpty(cuser.getSessionTag())) {
				cuser.setSessionTag(UUID.randomUUID().toString());
			}

			String strJson = JSONUtils.toJson(cuser);

			// save in sp file
			editor.putString("kCocoPre_LastLoginedUser", strJson);
			editor.putString("kCocoPre_LoginedUser", strJson);
			AZusLog.d("LoginedUserMgr", "setCurrentLoginedUser kCocoPre_LoginedUser");
			// save in cache
			currentUser = cuser;
			// The broadcast goes out only after the commit and the file write; a null argument
			// does nothing at all.
			editor.commit();
			SomaSpFileHelper.saveCurrentUser(strJson);

			// send logined user change intent
			CocoDaoBroadcastUtil.sendCurrentUserChangeIntent();
		}
	}

	public static void removeCurrentUser() {
		// The file copy is deleted too, otherwise getCurrentLoginedUser would restore the user
		// from it once the preference key is gone.
		SomaSpFileHelper.deleteCurrentUser();
		Editor editor = ApplicationHelper.getContext().getSharedPreferences("CocoApp_Pref",
                Context.MODE_PRIVATE).edit();
		editor.remove("kCocoPre_LoginedUser");
		// The last-ever key is refreshed only from the in-memory user; if the cache was never
		// loaded, the stored last-ever value stays as it was.
		if (currentUser != null) {
			editor.putString("kCocoPre_LastLoginedUser", JSONUtils.toJson(currentUser));
			currentUser = null;
		}
		editor.commit();
		AZusLog.d("LoginedUserMgr", "remove current user!");
	}

	public static CurrentUser getLastEverLoginedUser() {
        SharedPreferences preferences  = ApplicationHelper.getContext().getSharedPreferences("CocoApp_Pref",
                Context.MODE_PRIVATE);
		String strLastLoginedJson = preferences
                .getString("kCocoPre_LastLoginedUser", "");
		return TextUtils.isEmpty(strLastLoginedJson) ? null : JSONUtils.fromJson(strLastLoginedJson, CurrentUser.class);
	}

	public static void setLastEverLoginedUser(CurrentUser cuser) {
        SharedPreferences preferences  = ApplicationHelper.getContext().getSharedPreferences("CocoApp_Pref",
                Context.MODE_PRIVATE);
	    Editor editor = preferences.edit();
	    if (cuser != null) {
	        String strJson = JSONUtils.toJson(cuser);
	        editor.putString("kCocoPre_LastLoginedUser", strJson);
	        AZusLog.d("LoginedUserMgr", "setLastLoginedUser kCocoPre_LastLoginedUser");
	        editor.commit();
	    }
	}

	public static String getLastEverLoginedUserAccount() {
		CurrentUser lu = LoginedUserMgr.getLastEverLoginedUser();
		// Phone-auth users give their country phone; others give the login account if non-empty,
		// else the user id as text, e.g. id 42 with an empty account yields "42".
		return lu == null ? null :
				lu.isPhoneAuth() ?
						lu.getCountryPhone() :
						!TextUtils.isEmpty(lu.getLoginAccount()) ?
								lu.getLoginAccount() :
								lu.getUserId() + "";
	}

	public static String getLastEverLoginedTokenMemory() {
		CurrentUser lu = LoginedUserMgr.getLastEverLoginedUser();
		return lu == null ? null : lu.getLoginTokenMemory();
	}

	public static String getLastEverLoginedAvatar() {
		CurrentUser lu = LoginedUserMgr.getLastEverLoginedUser();
		return lu == null ? null : lu.getAvatarPrevUrl();
	}

    public static String getLastEverLoginedCocoId() {
        CurrentUser lu = LoginedUserMgr.getLastEverLoginedUser();
        return lu == null ? null : lu.getUserId()+"";
    }

	public static String getLastEverLoginedUserId() {
		CurrentUser lu = LoginedUserMgr.getLastEverLoginedUser();
		return lu == null ? null : String.valueOf(lu.getUserId());
	}

	/**
	 * True only when neither the last-ever key nor a current user (in preferences or the file)
	 * exists.
	 */
	public static boolean isLastInstalled() {
		// current user is null and last value is null.
		return LoginedUserMgr.getLastEverLoginedUser() == null &&
				LoginedUserMgr.getCurrentLoginedUser() == null;
	}

	/**
	 * Unlike removeCurrentUser, this clears every key in CocoApp_Pref, the last-ever user
	 * included.
	 */
	public static void clear() {
		SomaSpFileHelper.deleteCurrentUser();

		Editor editor = ApplicationHelper.getContext().getSharedPreferences("CocoApp_Pref",
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
		currentUser = null;
	}
}
