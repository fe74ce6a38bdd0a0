/*
 * Group row extended with two extra columns, a draft status and a session key, for a group that is
 * still being created or whose creation failed.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.DatabaseField;

public class GroupDraftModel extends GroupModel {
    /**
     * draftStatus starts at 0 on a new instance, which matches neither constant until
     * setDraftStatus is called.
     */
    public static final int STATUS_CREATING = 1;
    public static final int STATUS_FAIL = 2;
    public static final String kColumnName_Group_STATUS = "status";
    public static final String kColumnName_SESSION_KEY = "session_key";


    @DatabaseField(columnName = kColumnName_Group_STATUS)
    private int draftStatus;
    @DatabaseField(columnName = kColumnName_SESSION_KEY)
    private int sessionKey;


    public int getDraftStatus() {
        return draftStatus;
    }

    public void setDraftStatus(int draftStatus) {
        this.draftStatus = draftStatus;
    }

    public int getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(int sessionKey) {
        this.sessionKey = sessionKey;
    }
}
