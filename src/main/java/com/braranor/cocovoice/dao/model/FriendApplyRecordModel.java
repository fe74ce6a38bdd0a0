package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * Last friend-request sequence seen from one user, looked up by "fid=? and type=?". The sequence is
 * stored in the time column.
 */
public class FriendApplyRecordModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public static final String kColumnName_fid = "fid";
    public static final String kColumnName_type = "type";
    public static final String kColumnName_time = "time";

    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = kColumnName_fid)
    private long fid;

    @DatabaseField(columnName = kColumnName_type)
    private int type;

    @DatabaseField(columnName = kColumnName_time)
    private long time;

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
