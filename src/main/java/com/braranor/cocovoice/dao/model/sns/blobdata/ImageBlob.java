package com.braranor.cocovoice.dao.model.sns.blobdata;

import java.io.Serializable;

/**
 * One picture of an image topic. imgUrl is the full image and prevUrl the sized preview. While a
 * picture is still being uploaded, imgUrl holds the local path (isOrgUrl) and imageUploadRowId ties
 * the upload result back to this entry.
 */
public class ImageBlob implements Serializable {

    private static final long serialVersionUID = 1L;

    public String imgUrl;
    public String prevUrl;
    public int imgSize;
    public int imgWidth;
    public int imgHeight;
    public int preWidth;
    public int preHeight;
    public boolean isOrgUrl;
    public boolean canMigratePreUrl;
    public long imageUploadRowId;

    @Override
    public String toString() {
        return "ImageBlob{" +
                "imgUrl='" + imgUrl + '\'' +
                ", prevUrl='" + prevUrl + '\'' +
                ", imgSize=" + imgSize +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", preWidth=" + preWidth +
                ", preHeight=" + preHeight +
                ", isOrgUrl=" + isOrgUrl +
                ", imageUploadRowId=" + imageUploadRowId +
                '}';
    }
}
