/*
 * Keeps the recently added phone list as JSON in the preference "rct_add_contact". The list is
 * loaded once when the singleton is built, and every add or remove rewrites the whole entry.
 * Public methods synchronize on the instance, so changes and the JSON writes happen one at a time,
 * and readers get a copy rather than the live list.
 */
package com.braranor.cocovoice.bizlogicservice.contacts;

import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;

import java.util.ArrayList;
import java.util.List;

public class RecentAddManager {
    private static RecentAddManager instance;
    private RecentAddHistory history;

    public static synchronized RecentAddManager getInstance() {
        if (instance == null) {
            instance = new RecentAddManager();
        }
        return instance;
    }

    private RecentAddManager() {
        String hString = BabaApplication.getPreferences().getStringPref("rct_add_contact", "");
        // A missing or empty preference starts a new, empty history.
        if (TextUtils.isEmpty(hString)) {
            AZusLog.e("RecentAddManager", "empty");
            this.history = new RecentAddHistory();
            return;
        }
        try {
            AZusLog.e("RecentAddManager", "init from sp");
            this.history = JSONUtils.fromJson(hString, RecentAddHistory.class);
        } catch (Throwable t) {
            // JSON that cannot be parsed is discarded and an empty history is used instead.
            this.history = new RecentAddHistory();
            AZusLog.e("RecentAddManager", "init from sp error");
        }
    }

    public synchronized void addPhone(String phone) {
        AZusLog.e("RecentAddManager", "on phone add:" + phone);
        this.history.add(phone);
        saveHistory();
    }

    public synchronized void removePhone(String phone) {
        AZusLog.e("RecentAddManager", "on phone delete:" + phone);
        this.history.remove(phone);
        saveHistory();
    }

    private void saveHistory() {
        // Any failure while writing is ignored, and the in-memory history stays changed.
        try {
            BabaApplication.getPreferences().putStringPref("rct_add_contact", JSONUtils.toJson(this.history));
        } catch (Throwable th) {
        }
    }

    public synchronized List<String> getRecentAdds() {
        // A copy, so callers can't change the list outside the lock.
        return new ArrayList<>(this.history.phones);
    }
}
