/*
 * Database row that links one group to a call room, with a message time column. groupid is unique,
 * so each group has at most one row. roomid is indexed but not unique, so several groups can point
 * at the same room.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class GroupCallSessionModel extends BaseModel {


    public static final String COLUMN_GROUPID = "groupid";
    public static final String COLUMN_ROOMID = "roomid";
    public static final String COLUMN_MSG_TIME = "msgtime";

    @DatabaseField(columnName = COLUMN_GROUPID, canBeNull = false, unique = true, index = true)
    public long groupid;
    @DatabaseField(columnName = COLUMN_ROOMID, canBeNull = false, index = true)
    public String roomid;

    /**
     * Has no canBeNull constraint, unlike the two key columns. It is protected rather than public,
     * so code outside the package and subclasses reaches it only through the accessors.
     */
    @DatabaseField(columnName = COLUMN_MSG_TIME)
    protected long msgTime;


    //<editor-fold desc="Getter && Setter">
    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getRoomid() {
        return roomid;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
 //</editor-fold>

}
