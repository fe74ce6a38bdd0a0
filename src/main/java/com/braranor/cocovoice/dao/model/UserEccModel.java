package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * A peer's ECC public key and its version, one row per user id. Messages to the user are
 * encrypted only while a key is known.
 */
public class UserEccModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public static final String kColumnName_userId = "userId";
    public static final String kColumnName_publickey = "publickey";
    public static final String kColumnName_keyversion = "keyversion";

    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = kColumnName_userId)
    private long userId;

    @DatabaseField(columnName = kColumnName_publickey)
    private byte[] publickey;

    @DatabaseField(columnName = kColumnName_keyversion)
    private long keyversion;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public byte[] getPublickey() {
        return publickey;
    }

    public void setPublickey(byte[] publickey) {
        this.publickey = publickey;
    }

    public long getKeyversion() {
        return keyversion;
    }

    public void setKeyversion(long keyversion) {
        this.keyversion = keyversion;
    }
}
