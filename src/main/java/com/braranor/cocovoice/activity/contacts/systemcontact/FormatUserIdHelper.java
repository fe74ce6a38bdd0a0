/*
 * Caches, per logged-in user, a mapping from phone string to a long id in a SharedPreferences
 * file. saveFormatUserids stores ids from the server match list. getFormatUserid answers from that
 * cache, or else derives the value with PhoneNumberHelper2 and caches it; getUidByPhone only
 * reads. With no logged-in user or a negative user id there is no file, so reads give -1 and
 * writes are skipped.
 */
package com.braranor.cocovoice.activity.contacts.systemcontact;

import com.braranor.cocovoice.activity.contacts.model.CocoPhoneNumber;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.selvevik.javaserver.friendship.proto.MatchUserListPB;
import com.selvevik.javaserver.friendship.proto.MatchUserPB;

import java.util.List;

/**
 * 根据手机号获取对应的cid，保存在shared prefernce
 */
public class FormatUserIdHelper {
    private final static String TAG = FormatUserIdHelper.class.getSimpleName();
    
    /**
     * 保持用户的手机号和cid的对应关系
     * @param userids
     */
	public static void saveFormatUserids(MatchUserListPB userids) {
		SharedPreferences sp = getUidPreferences();
		if (sp == null) {
			return;
		}
		SharedPreferences.Editor edit = sp.edit();
		List<MatchUserPB> users = null;
		// Returns before commit, so a null or empty list writes nothing.
		if (userids == null || userids.users == null || (users = userids.users).isEmpty()) {
			return;
		}
		for (MatchUserPB matchUser : users) {
            // Skips entries with an empty phone or a missing or non-positive formatPhone.
            if (!TextUtils.isEmpty(matchUser.phone) && matchUser.formatPhone != null && matchUser.formatPhone > 0) {
                edit.putLong(matchUser.phone, matchUser.formatPhone);
            }
        }
		AZusLog.d(TAG, "matchUserListPB.users size-- " + users.size());
		// commit writes synchronously on the calling thread.
		edit.commit();
	}
	
    /**
     * 根据手机号获取对应的cid
     * @param phone
     * @return 如果获取不到，返回-1
     */
	public static long getUidByPhone(String phone) {
		return getCachedUid(phone);
	}

    /**
     * 根据手机号获取对应的cid
     * @param phone
     * @return 如果获取不到，返回0
     */
    public static long getFormatUserid(int countryCallingCode, String phone) {
        long cachedUid = getCachedUid(phone);
        // A cached 0 also counts as a miss, so a number stored as 0 is recomputed and rewritten on
        // each call. The -1 returned for a missing entry or a missing user also lands here.
        if (cachedUid <= 0) {
            long result = 0;
            
            try {
                // The cache key is the phone alone, so countryCallingCode only matters on a miss.
                CocoPhoneNumber cocoNumber = PhoneNumberHelper2.getCocoNumber(countryCallingCode, phone);
                if (cocoNumber != null && !TextUtils.isEmpty(cocoNumber.getPhone())) {
                	// A non-numeric phone throws NumberFormatException, which is logged and leaves
                	// result at 0.
                	result = Long.parseLong(cocoNumber.getPhone());
                }
            } catch (Exception e) {
                AZusLog.e(TAG, e);
            }
            // Negative values are stored and returned as 0.
            if (result <= 0) {
            	result = 0;
            }
            saveUidForPhone(phone, result);
            return result;
        }
        return cachedUid;
    }

    /**
     * 保存手机号对应的cid到shard prefernce，作为缓存
     * @param phone 手机号
     * @param uid 用户id
     */
    private static void saveUidForPhone(String phone, long uid) {
    	SharedPreferences sp = getUidPreferences();
    	if (sp == null) {
    		return;
    	}
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(phone, uid);
        edit.commit();
    }

    private static long getCachedUid(String phone){
        SharedPreferences sp = getUidPreferences();
    	if (sp == null) {
    		return -1;
    	}
        // -1 marks that there is no entry.
        long uid = sp.getLong(phone, -1);
        return uid;
    }
    
    private static SharedPreferences getUidPreferences() {
        CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
        if(user == null || user.getUserId() < 0){
        	return null;
        }
        // Mode 0 is private, and the user id in the file name keeps each account's cache apart.
        return BabaApplication.getAppContext().getSharedPreferences("FormatUserid_" + user.getUserId(), 0);
    }
}
