package com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms;

import com.braranor.cocovoice.activity.calllog2.CallSmsCache;
import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;

import java.util.List;

/**
 * The older generation's name for the recent call and SMS partners in memory: both generations read
 * and fill the one list of calllog2.CallSmsCache.
 */
public class SystemPhoneAndSmsManager {

    private static final SystemPhoneAndSmsManager instance = new SystemPhoneAndSmsManager();

    public static SystemPhoneAndSmsManager getInstence() {
        return instance;
    }

    public void setRecentList(List<SystemCallAndSmsModel> list) {
        CallSmsCache.getInstance().setRecords(list);
    }

    public List<SystemCallAndSmsModel> getRecentList() {
        return CallSmsCache.getInstance().getRecords();
    }
}
