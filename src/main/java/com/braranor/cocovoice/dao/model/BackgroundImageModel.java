/*
 * A database row for one chat background: the image URL, its thumbnail URL and a version string,
 * with the column names kept as public constants for queries. Identity rests on the image URL
 * alone.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

/**
 * One chat background offered by the server: the image URL (column "image", unique), its
 * thumbnail and the list version it came with. Two models are equal when their image URLs are.
 */
public class BackgroundImageModel extends BaseModel {
    private static final long serialVersionUID = 1L;

    public static final String kColumnName_image = "image";
    public static final String kColumnName_thumb = "thumb";
    public static final String kColumnName_version = "version";

    /**
     * Required and unique, so no two rows can share an image URL; it is also the only field that
     * equals and hashCode use.
     */
    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = kColumnName_image)
    private String imageUrl;

    @DatabaseField(columnName = kColumnName_thumb)
    private String thumbUrl;

    @DatabaseField(columnName = kColumnName_version)
    private String version;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BackgroundImageModel)) {
            return false;
        }
        // Thumbnail and version are ignored, so two models with the same image URL are equal even
        // if their other fields differ; two null URLs also compare equal.
        String other = ((BackgroundImageModel) o).imageUrl;
        return imageUrl == null ? other == null : imageUrl.equals(other);
    }

    @Override
    public int hashCode() {
        return imageUrl == null ? 0 : imageUrl.hashCode();
    }
}
