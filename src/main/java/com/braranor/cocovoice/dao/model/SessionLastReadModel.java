/*
 * Database row that links a session id to a row id. Because sessid is unique, each session has at
 * most one row.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class SessionLastReadModel extends BaseModel
{
    public static final String COLUMN_ROWID = "rowid";
    public static final String COLUMN_SESSID = "sessid";

    /**
     * Unique and non-null, so writing a second row for the same session conflicts with the first.
     */
    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = SessionLastReadModel.COLUMN_SESSID)
    public String sessid;
    /**
     * Indexed but not unique, so several sessions may hold the same row id.
     */
    @DatabaseField(canBeNull = false, index = true, columnName = SessionLastReadModel.COLUMN_ROWID)
    public long rowid;

    public String getSessid() {
        return sessid;
    }

    public void setSessid(String sessid) {
        this.sessid = sessid;
    }


    public long getRowid() {
        return rowid;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    @Override
    public String toString() {
        // Produces text such as SessionLastReadModel{sessid='42', rowid=7}.
        return "SessionLastReadModel{" +
                "sessid='" + sessid + '\'' +
                ", rowid=" + rowid +
                '}';
    }
}
