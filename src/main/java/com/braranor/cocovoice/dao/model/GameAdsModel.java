/*
 * Persists one ad's download bookkeeping as a database row through the annotated fields, each
 * mapped to the column named by the matching constant. The getters and setters only read and write
 * those fields, with no checks.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * Download record of one game ad, keyed by the ad id (column "iAdId"): the system download id, the
 * download URL, the title shown and the download state.
 */
public class GameAdsModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     * Column names are public so that queries and the annotations below spell each column the same
     * way; changing a constant changes the column it maps to.
     */
    public static final String kColumnName_iAdId = "iAdId";
    public static final String kColumnName_downloadId = "downloadId";
    public static final String kColumnName_downloadUrl = "downloadUrl";
    public static final String kColumnName_title = "title";
    public static final String kColumnName_state = "state";

    /**
     * The only key constraint in the table: iAdId may not be null and must be unique, and it is
     * indexed for lookups by ad id.
     */
    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = kColumnName_iAdId)
    private long iAdId;

    @DatabaseField(columnName = kColumnName_downloadId)
    private long downloadId;

    @DatabaseField(columnName = kColumnName_downloadUrl)
    private String downloadUrl;

    @DatabaseField(columnName = kColumnName_title)
    private String title;

    @DatabaseField(columnName = kColumnName_state)
    private int state;

    public long getiAdId() {
        return iAdId;
    }

    public void setiAdId(long iAdId) {
        this.iAdId = iAdId;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
