/*
 * Caches, per logged-in user, a numeric id derived from each phone number, in a SharedPreferences
 * file named FormatUserid_ plus the user id. Server match results fill the cache in bulk;
 * resolveFormatUserId reads it and, on a miss, parses the number with PhoneUtil and stores the
 * result, storing 0 when nothing usable comes out. With no current user, or a negative user id,
 * nothing is stored and stored reads return -1.
 */
package com.braranor.cocovoice.activity.contacts.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.selvevik.javaserver.friendship.proto.MatchUserListPB;
import com.selvevik.javaserver.friendship.proto.MatchUserPB;

import java.util.List;

public class FormatUserIdStore {
	private static final String TAG = "i";

	public static void cacheMatchedUsers(MatchUserListPB matchUserListPB) {
		SharedPreferences pref = getPreferences();
		if (pref == null)
			return;
		SharedPreferences.Editor editor = pref.edit();

		if(matchUserListPB == null) return;
		List<MatchUserPB> matchUsers =	matchUserListPB.users;
		if (matchUserListPB != null && matchUsers != null && !matchUsers.isEmpty()) {
			for (MatchUserPB matchUser : matchUsers) {
				// Only users with a non-empty phone and a positive formatPhone are written, and
				// one commit saves them all.
				if (!TextUtils.isEmpty(matchUser.phone) && matchUser.formatPhone != null
						&& matchUser.formatPhone > 0) {
					editor.putLong(matchUser.phone, matchUser.formatPhone);
				}
			}
			AZusLog.d(TAG, "matchUserListPB.users size-- " + matchUsers.size() );
			editor.commit();
		}
	}

	public static long getStoredFormatUserId(String phoneNumber) {
		return readStoredFormatUserId(phoneNumber);
	}
	
	/**
	 * A stored 0 counts as a miss too, so such a number is parsed again on each call. A parse
	 * exception, an empty result or a value that is not positive stores and returns 0.
	 */
	public static long resolveFormatUserId(int phoneCode, String phoneNumber) {
		long formatUserid = readStoredFormatUserId(phoneNumber);
		if (formatUserid <= 0) {
			CocoPhoneNumber phone = null;
			try {
				phone = PhoneUtil.toPhoneInfo(phoneCode, phoneNumber);
				if (phone != null && !TextUtils.isEmpty(phone.getPhone())) {
					formatUserid = Long.parseLong(phone.getPhone());
				}
			}catch (Exception e){
				AZusLog.e(TAG, e);
				formatUserid = 0;
			}
			if (formatUserid <= 0) {
				formatUserid = 0;
			}
			storeFormatUserId(phoneNumber, formatUserid);
		}
		
		return formatUserid;
	}
	
	private static void storeFormatUserId(String phone, long formatUserid) {
		SharedPreferences pref = getPreferences();
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong(phone, formatUserid);
			editor.commit();
		}
	}
	
	private static long readStoredFormatUserId(String phone) {
		SharedPreferences pref = getPreferences();
		if (pref != null) {
			// The default of -1 marks a number never stored, apart from a stored 0.
			return pref.getLong(phone, -1);
		}
		return -1;
	}
	
	/**
	 * A separate file per user id keeps each account's cached ids apart.
	 */
	private static SharedPreferences getPreferences() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null || user.getUserId() < 0) {
			return null;
		}
		
		return BabaApplication.getAppContext().getSharedPreferences("FormatUserid_" + user.getUserId(),
				Context.MODE_PRIVATE);
	}
}
