/*
 * Persists the metadata of one sticker item as a row keyed by sid. getStickerModel copies a server
 * StickerPB field by field through the setters, and toString writes every column out for logging.
 * Plain getters and setters are the only way other code reads or changes the stored values.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.selvevik.javaserver.compsticker.proto.StickerPB;

public class StickerModel extends BaseModel {
    public static final String TAG = "StickerModel";
    /**
     * Each constant is used as the columnName in an annotation below, so renaming a constant's
     * value renames the stored column. Queries that use the old name would then stop matching.
     */
    public static final String kColumnName_sid = "sid";
    public static final String kColumnName_type = "type";
    public static final String kColumnName_supportType = "supportType";
    public static final String kColumnName_title = "title";
    public static final String kColumnName_description = "description";
    public static final String kColumnName_availabilityTime = "availabilityTime";
    public static final String kColumnName_price = "price";
    public static final String kColumnName_stickerCount = "stickerCount";
    public static final String kColumnName_online = "online";
    public static final String kColumnName_priority = "priority";
    public static final String kColumnName_inviteTimes = "inviteTimes";
    public static final String kColumnName_downloadPrivilege = "downloadPrivilege";

    /**
     * Declared non-null, indexed and unique. A second sticker with the same sid refers to the same
     * row, so sid is the value to use when replacing a stored sticker with fresh server data.
     */
    @DatabaseField(canBeNull = false, columnName = kColumnName_sid, index = true, unique = true)
    private long sid;

    @DatabaseField(columnName = kColumnName_type)
    private int type;

    @DatabaseField(columnName = kColumnName_supportType)
    private int supportType;

    @DatabaseField(columnName = kColumnName_title)
    private String title;

    @DatabaseField(columnName = kColumnName_description)
    private String description;

    @DatabaseField(columnName = kColumnName_availabilityTime)
    private int availabilityTime;

    /**
     * Kept as a double exactly as the server sends it; no rounding or currency handling happens
     * here.
     */
    @DatabaseField(columnName = kColumnName_price)
    private double price;

    @DatabaseField(columnName = kColumnName_stickerCount)
    private int stickerCount;

    /**
     * Read through getOnline rather than an is-prefixed getter; callers must use that name.
     */
    @DatabaseField(columnName = kColumnName_online)
    private boolean online;

    @DatabaseField(columnName = kColumnName_priority)
    private int priority;

    @DatabaseField(columnName = kColumnName_inviteTimes)
    private int inviteTimes;

    @DatabaseField(columnName = kColumnName_downloadPrivilege)
    private boolean downloadPrivilege;

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSupportType() {
        return supportType;
    }

    public void setSupportType(int supportType) {
        this.supportType = supportType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAvailabilityTime() {
        return availabilityTime;
    }

    public void setAvailabilityTime(int availabilityTime) {
        this.availabilityTime = availabilityTime;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getStickerCount() {
        return stickerCount;
    }

    public void setStickerCount(int stickerCount) {
        this.stickerCount = stickerCount;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getInviteTimes() {
        return inviteTimes;
    }

    public void setInviteTimes(int inviteTimes) {
        this.inviteTimes = inviteTimes;
    }

    public boolean isDownloadPrivilege() {
        return downloadPrivilege;
    }

    public void setDownloadPrivilege(boolean downloadPrivilege) {
        this.downloadPrivilege = downloadPrivilege;
    }

    /**
     * Builds a fresh model and copies all twelve protobuf fields in order. sticker must not be
     * null, because its fields are read with no check. A field added to StickerPB or to this class
     * is not carried across unless a matching line is added here.
     */
    public static StickerModel getStickerModel(StickerPB sticker) {
        StickerModel sm = new StickerModel();
        sm.setSid(sticker.sid);
        sm.setType(sticker.type);
        sm.setSupportType(sticker.supportType);
        sm.setTitle(sticker.title);
        sm.setDescription(sticker.description);
        sm.setAvailabilityTime(sticker.availabilityTime);
        sm.setPrice(sticker.price);
        sm.setStickerCount(sticker.stickerCount);
        sm.setOnline(sticker.online);
        sm.setPriority(sticker.priority);
        sm.setInviteTimes(sticker.inviteTimes);
        sm.setDownloadPrivilege(sticker.downloadPrivilege);
        return sm;
    }

    /**
     * Lists all twelve columns in declaration order, so a field added to the class also needs to
     * be added here to show up in logs.
     */
    public String toString() {
        return "StickerModel{" +
                "sid=" + sid +
                ", type='" + type + "'" +
                ", supportType='" + supportType + "'" +
                ", title='" + title + "'" +
                ", description='" + description + "'" +
                ", availabilityTime='" + availabilityTime + "'" +
                ", price=" + price +
                ", stickerCount='" + stickerCount + "'" +
                ", online=" + online +
                "', priority=" + priority +
                "', inviteTimes=" + inviteTimes +
                ", downloadPrivilege=" + downloadPrivilege +
                "}";
    }
}
