/*
 * Database row for one of the user's own ECC key pairs, keyed by a version number. Public
 * column-name constants are the same strings the field annotations use, so queries built with them
 * address these columns. Accessors read and write the fields directly.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class SelfEccModel extends BaseModel{
    public static final String kColumnName_keyversion  = "keyversion";
    public static final String kColumnName_privatekey = "privatekey";
    public static final String kColumnName_publickey = "publickey";
    public static final String kColumnName_expiredtime = "expiredtime";
    public static final String kColumnName_uploaded = "uploaded";

    private static final long serialVersionUID = 6662109333235093599L;

    /**
     * Declared unique, indexed and non-null, so each key version can have at most one row.
     */
    @DatabaseField(columnName = kColumnName_keyversion, index = true, unique = true, canBeNull = false)
    private long  keyversion;
    /**
     * Raw key bytes. The getters and setters pass the array itself, with no copy, so changing a
     * returned array changes this model.
     */
    @DatabaseField(columnName = kColumnName_privatekey)
    private byte[] privatekey;
    @DatabaseField(columnName = kColumnName_publickey)
    private byte[]  publickey;
    /**
     * Stored as a long. This class does not check or compare it.
     */
    @DatabaseField(columnName = kColumnName_expiredtime)
    private long expiredtime;
    /**
     * Defaults to false until a caller sets it.
     */
    @DatabaseField(columnName = kColumnName_uploaded)
    private boolean uploaded;



    public long getKeyversion() {
        return keyversion;
    }

    public void setKeyversion(long keyversion) {
        this.keyversion = keyversion;
    }

    public byte[] getPrivatekey() {
        return privatekey;
    }

    public void setPrivatekey(byte[] privatekey) {
        this.privatekey = privatekey;
    }

    public byte[] getPublickey() {
        return publickey;
    }

    public void setPublickey(byte[] publickey) {
        this.publickey = publickey;
    }

    public long getExpiredtime() {
        return expiredtime;
    }

    public void setExpiredtime(long expiredtime) {
        this.expiredtime = expiredtime;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
