/*
 * Holds one user's presence for display: a status code, a last-seen time, whether last-seen may be
 * shown, and an updated flag. getLastSeenText returns the localized online string when the status
 * equals STATUS_ONLINE, and otherwise LastSeenUtil's formatting of lastSeenTime.
 * getLastSeenDisplayText then drops everything up to and including the first ": ".
 */
package com.braranor.cocovoice.bizlogicservice.useractive;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.utils.LastSeenUtil;

public class UserActiveModel {
    public static int STATUS_ONLINE=1;
    public static int STATUS_OFFLINE=2;
    /**
     * Defaults to 0 when never set, which isOnline treats as not online, the same as
     * STATUS_OFFLINE.
     */
    int activeStatus;
    long lastSeenTime;

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }
    boolean allowShowLastseen;
    /**
     * True when the entry was created by the latest last-seen answer, false when that answer
     * refreshed an existing one.
     */
    boolean updated;

    public boolean isUpdated() {
        return updated;
    }

    public void setIsUpdated(boolean updated) {
        this.updated = updated;
    }

    public boolean isAllowShowLastseen() {
        return allowShowLastseen;
    }

    public void setAllowShowLastseen(boolean allowShowLastseen) {
        this.allowShowLastseen = allowShowLastseen;
    }

    @Override
    public String toString() {
        return "UserActiveModel [activeStatus=" + activeStatus + ", lastSeenTime=" + lastSeenTime + "]";
    }

    public boolean isOnline() {
        // Only an exact match with STATUS_ONLINE (1) counts. Every other value, including 0 and 2,
        // counts as not online.
        return this.activeStatus == STATUS_ONLINE;
    }

    public String getLastSeenText() {
        if (isOnline()) {
            return BabaApplication.getAppContext().getString(R.string.baba_status_online);
        } else {
            return LastSeenUtil.formatLastSeen(lastSeenTime);
        }
    }

    public String getLastSeenDisplayText() {
        String text = getLastSeenText();
        // Example: for "Seen: today", i = 4 and j = 6, so the result is "today". With no ": " in
        // the text, i is -1 and the text is returned unchanged.
        int i = text.indexOf(": ");
        int j = i + 2;
        if (i >= 0 && j <= text.length()) {
            text = text.substring(j, text.length());
        }
        return text;
    }
}
