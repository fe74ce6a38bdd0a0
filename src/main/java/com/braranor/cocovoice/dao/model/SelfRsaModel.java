/*
 * Database row for one of the user's own RSA key pairs, identified by a version number. It has the
 * same layout as the ECC model, except that both keys are stored as strings and the expiry column
 * is named "expired". Accessors read and write the fields directly.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class SelfRsaModel extends BaseModel{
    public static final String kColumnName_version  = "version";
    public static final String kColumnName_rsapubkey = "rsapubkey";
    public static final String kColumnName_rsaprivatekey = "rsaprivatekey";
    public static final String kColumnName_expired = "expired";
    public static final String kColumnName_uploaded = "uploaded";

    private static final long serialVersionUID = -5782737855739128128L;

    /**
     * Unique, indexed and non-null, so each version maps to at most one row.
     */
    @DatabaseField(columnName = kColumnName_version, index = true, unique = true, canBeNull = false)
    private long  version;
    @DatabaseField(columnName = kColumnName_rsapubkey)
    private String rsapubkey;
    /**
     * Held as a String, not as bytes. Encoding the key into text is up to the caller.
     */
    @DatabaseField(columnName = kColumnName_rsaprivatekey)
    private String  rsaprivatekey;
    /**
     * A long value, not a flag. This class never compares it with a clock.
     */
    @DatabaseField(columnName = kColumnName_expired)
    private long expired;

    /**
     * Defaults to false. Only setUploaded changes it.
     */
    @DatabaseField(columnName = kColumnName_uploaded)
    private boolean uploaded;

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getRsaprivatekey() {
        return rsaprivatekey;
    }

    public void setRsaprivatekey(String rsaprivatekey) {
        this.rsaprivatekey = rsaprivatekey;
    }

    public String getRsapubkey() {
        return rsapubkey;
    }

    public void setRsapubkey(String rsapubkey) {
        this.rsapubkey = rsapubkey;
    }
    public long getExpired() {
        return expired;
    }

    public void setExpired(long expired) {
        this.expired = expired;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }
}
