/*
 * Stores one row per user, keyed by a unique indexed userId, holding an activity status code, a
 * last-seen time and a flag saying whether that time may be shown. getDisplayLastSeen turns these
 * into the text shown for the user: the online label when isActive holds, otherwise the time
 * formatted by AppUtils, and an empty string when showing is not allowed.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.utils.AppUtils;

@SuppressWarnings("serial")
public class LastSeenModel extends BaseModel {
	
	public static final String TAG = "LastSeenModel";
	
	public static final String kColumnName_UserId = "userId" ;
	public static final String KColumnName_ActiveStatus = "activeStatus" ;
	public static final String kColumnName_LastSeenTime = "lastSeenTime";
	public static final String kColumnName_Allow_show_last_seen = "allow_show_last_seen" ;
	
	@DatabaseField(canBeNull = false, columnName = kColumnName_UserId, index = true, unique = true)
	private long userId ;
	
	@DatabaseField(columnName = KColumnName_ActiveStatus)
	private int activeStatus;
	
	@DatabaseField(columnName = kColumnName_LastSeenTime)
	private long lastseen ;
	
	@DatabaseField(columnName = kColumnName_Allow_show_last_seen)
	private boolean allow_show_lastseen ;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public int getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(int active) {
		this.activeStatus = active;
	}
	
	public long getLastseen() {
		return lastseen;
	}

	public void setLastseen(long lastseen) {
		this.lastseen = lastseen;
	}


	public boolean isAllow_show_lastseen() {
		return allow_show_lastseen;
	}

	public void setAllow_show_lastseen(boolean allow_show_lastseen) {
		this.allow_show_lastseen = allow_show_lastseen;
	}

	/**
	 * The permission flag is checked before the status, so a user with showing disabled gets an
	 * empty string even while online.
	 */
	public String getDisplayLastSeen() {
		if(allow_show_lastseen){
			if(isActive()){
                return BabaApplication.getAppContext().getString(R.string.baba_status_online);
			}else{
				return AppUtils.formatLastSeenTime(lastseen);
			}
		}
		return  "";
	}
	
	/**
	 * Only the exact UserActiveModel.STATUS_ONLINE code counts as active; any other stored status
	 * makes getDisplayLastSeen fall back to the formatted time.
	 */
	public boolean isActive(){
		return activeStatus == UserActiveModel.STATUS_ONLINE;
	}

    @Override
    public String toString() {
        return "LastSeenModel [userId=" + userId + ", activeStatus=" + activeStatus + ", lastseen=" + lastseen
                + ", allow_show_lastseen=" + allow_show_lastseen + "]";
    }
	
}
