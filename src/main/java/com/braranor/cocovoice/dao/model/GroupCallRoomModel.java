/*
 * Database row that maps a unique, non-null room id string to an indexed row id. Several rooms may
 * share a rowid, since only roomid carries the unique constraint.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class GroupCallRoomModel extends BaseModel {

    public static final String COLUMN_ROOMID = "roomid";
    public static final String COLUMN_ROWID = "rowid";
    /**
     * Unique and indexed, so lookups and upserts by room id hit at most one row.
     */
    @DatabaseField(columnName = COLUMN_ROOMID, canBeNull = false, unique = true, index = true)

    public String roomid;
    @DatabaseField(columnName = COLUMN_ROWID, canBeNull = false, index = true)
    public long rowid;

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public long getRowid() {
        return rowid;
    }

    public void setRowid(long rowid) {
        this.rowid = rowid;
    }

    @Override
    public String toString() {
        // rowid is printed inside quotes like a string, though it is a long.
        return "GroupCallRoomModel{" +
                "roomid='" + roomid + '\'' +
                ", rowid='" + rowid + '\'' +
                '}';
    }
}
