package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * One silenced (do-not-disturb) chat. type 0 is a user and type 1 a group; uid is the user or group
 * id. Rows are looked up and removed by the pair "type=? and uid=?".
 */
public class SilentModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public static final String kColumnName_type = "type";
    public static final String kColumnName_uid = "uid";

    @DatabaseField(columnName = kColumnName_type, index = true)
    private int type;

    @DatabaseField(columnName = kColumnName_uid, index = true)
    private long uid;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
