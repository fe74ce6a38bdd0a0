/*
 * Maps one GIF to a database row through annotated fields, each named by a matching column
 * constant. The accessors are plain except getPlayAbleUrl, which picks between the two source
 * URLs.
 */
package com.braranor.cocovoice.dao.model;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * One saved GIF, one row per unique gifid. The DAOs list rows newest first by updated.
 */
public class GifModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public static final String kColumnName_gifid = "gifid";
    public static final String kColumnName_url = "url";
    public static final String kColumnName_prevUrl = "prevUrl";
    public static final String kColumnName_mp4url = "mp4url";
    public static final String kColumnName_width = "width";
    public static final String kColumnName_height = "height";
    public static final String kColumnName_updated = "updated";

    /**
     * gifid is the row's key: non-null, unique and indexed, so a second row cannot hold the same
     * gifid.
     */
    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = kColumnName_gifid)
    private String gifid;

    @DatabaseField(columnName = kColumnName_url)
    private String url;

    @DatabaseField(columnName = kColumnName_prevUrl)
    private String prevUrl;

    @DatabaseField(columnName = kColumnName_mp4url)
    private String mp4url;

    /**
     * Width and height default to 0 when never set, so code that sizes a view from them must allow
     * for zero.
     */
    @DatabaseField(columnName = kColumnName_width)
    private int width;

    @DatabaseField(columnName = kColumnName_height)
    private int height;

    /**
     * Indexed because rows are sorted by this timestamp; setting a newer value moves the GIF to
     * the front of such a list.
     */
    @DatabaseField(columnName = kColumnName_updated, index = true)
    private long updated;

    public String getGifid() {
        return gifid;
    }

    public void setGifid(String gifid) {
        this.gifid = gifid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPrevUrl() {
        return prevUrl;
    }

    public void setPrevUrl(String prevUrl) {
        this.prevUrl = prevUrl;
    }

    public String getMp4url() {
        return mp4url;
    }

    public void setMp4url(String mp4url) {
        this.mp4url = mp4url;
    }

    /**
     * Prefers mp4url when it is non-empty, otherwise the plain url, as GifBlob does.
     */
    public String getPlayAbleUrl() {
        // TextUtils.isEmpty treats null and "" alike: with mp4url null and url "a.gif" the result
        // is "a.gif"; when both are empty, url is returned as it is, possibly null.
        return TextUtils.isEmpty(mp4url) ? url : mp4url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
