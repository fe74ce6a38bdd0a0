package com.braranor.cocovoice.activity.friendandcontact.systemphoteandsms;

import com.braranor.cocovoice.dao.model.SystemCallAndSmsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory list of the address book's recently contacted numbers, refreshed on each contact load.
 */
public class SystemPhoneAndSmsManager {

    private static final SystemPhoneAndSmsManager instance = new SystemPhoneAndSmsManager();

    private final List<SystemCallAndSmsModel> recentList = new ArrayList<SystemCallAndSmsModel>();

    public static SystemPhoneAndSmsManager getInstence() {
        return instance;
    }

    public synchronized void setRecentList(List<SystemCallAndSmsModel> list) {
        recentList.clear();
        if (list != null) {
            recentList.addAll(list);
        }
    }

    public synchronized List<SystemCallAndSmsModel> getRecentList() {
        return new ArrayList<SystemCallAndSmsModel>(recentList);
    }
}
