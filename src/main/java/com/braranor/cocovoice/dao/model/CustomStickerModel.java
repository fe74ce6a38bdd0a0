/*
 * Database row for one custom sticker, keyed by a unique sticker id, recording owner, index, time
 * and a deleted value. It converts to and from the StickerCustomizePB protobuf:
 * getCustomStickerModel reads a received message into a row, and modelToBuilder writes a row back
 * into a builder, carrying the same five fields each way.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.selvevik.javaserver.compsticker.proto.StickerCustomizePB;

public class CustomStickerModel extends BaseModel {
    public static final String TAG = "CustomStickerModel";

    public static final String kColumnName_uid = "uid";
    public static final String kColumnName_sid = "sid";
    public static final String kColumnName_time = "time";
    public static final String kColumnName_deleted = "deleted";
    public static final String kColumnName_indexNO = "indexNO";

    /**
     * Unique and non-null, so the table holds at most one row per sid.
     */
    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = kColumnName_sid)
    private long sid;

    @DatabaseField(columnName = kColumnName_indexNO)
    private int indexNO;

    @DatabaseField(columnName = kColumnName_time)
    private long time;

    @DatabaseField(columnName = kColumnName_deleted)
    private int deleted;

    @DatabaseField(columnName = kColumnName_uid)
    private long uid;

    /**
     * Copies only the five column fields; whatever BaseModel holds comes from its no-argument
     * constructor instead.
     */
    public CustomStickerModel(CustomStickerModel freenetResSearchRulesModel) {
        deleted = freenetResSearchRulesModel.getDeleted();
        indexNO = freenetResSearchRulesModel.getIndexNO();
        uid = freenetResSearchRulesModel.getUid();
        time = freenetResSearchRulesModel.getTime();
        sid = freenetResSearchRulesModel.getSid();
    }

    public CustomStickerModel() {
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long value) {
        uid = value;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long value) {
        sid = value;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long value) {
        time = value;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int value) {
        deleted = value;
    }

    public int getIndexNO() {
        return indexNO;
    }

    public void setIndexNO(int value) {
        indexNO = value;
    }

    /**
     * The protobuf fields are boxed numbers unwrapped with longValue or intValue, so all five must
     * be set or a NullPointerException is thrown.
     */
    public static CustomStickerModel getCustomStickerModel(final StickerCustomizePB stickerCustomizePB) {
        CustomStickerModel customStickerModel = new CustomStickerModel();
        customStickerModel.setUid(stickerCustomizePB.uid.longValue());
        customStickerModel.setSid(stickerCustomizePB.sid.longValue());
        customStickerModel.setTime(stickerCustomizePB.time.longValue());
        customStickerModel.setDeleted(stickerCustomizePB.deleted.intValue());
        customStickerModel.setIndexNO(stickerCustomizePB.indexNO.intValue());
        return customStickerModel;
    }

    /**
     * Returns an unbuilt builder, so callers can change fields before building; it fills the same
     * five fields that getCustomStickerModel reads.
     */
    public StickerCustomizePB.Builder modelToBuilder() {
        StickerCustomizePB.Builder builder = new StickerCustomizePB.Builder();
        builder.uid(uid);
        builder.sid(sid);
        builder.time(time);
        builder.indexNO(indexNO);
        builder.deleted(deleted);
        return builder;
    }

    @Override
    public String toString() {
        return "StickerModel{" +
                "uid=" + uid +
                ", sid='" + sid + '\'' +
                ", time='" + time + '\'' +
                ", deleted='" + deleted + '\'' +
                ", indexNO='" + indexNO +
                '}';
    }
}
