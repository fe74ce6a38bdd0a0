package com.braranor.cocovoice.dao.model.sns.blobdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One picture of an image topic. imgUrl is the full image and prevUrl the sized preview. While a
 * picture is still being uploaded, imgUrl holds the local path (isOrgUrl) and imageUploadRowId ties
 * the upload result back to this entry. Screens pass lists of them as parcelable-array extras.
 */
public class ImageBlob implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    public String imgUrl;
    public String prevUrl;
    public int imgSize;
    public int imgWidth;
    public int imgHeight;
    public int preWidth;
    public int preHeight;
    /** A new entry holds the picture as picked, until it is compressed for the upload. */
    public boolean isOrgUrl = true;
    public boolean canMigratePreUrl;
    public long imageUploadRowId;

    public ImageBlob() {
    }

    /** Reads the fields in the order writeToParcel wrote them. */
    private ImageBlob(Parcel in) {
        imgUrl = in.readString();
        prevUrl = in.readString();
        imgSize = in.readInt();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        preWidth = in.readInt();
        preHeight = in.readInt();
        isOrgUrl = in.readInt() != 0;
        canMigratePreUrl = in.readInt() != 0;
        imageUploadRowId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
        dest.writeString(prevUrl);
        dest.writeInt(imgSize);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeInt(preWidth);
        dest.writeInt(preHeight);
        dest.writeInt(isOrgUrl ? 1 : 0);
        dest.writeInt(canMigratePreUrl ? 1 : 0);
        dest.writeLong(imageUploadRowId);
    }

    public static final Parcelable.Creator<ImageBlob> CREATOR = new Parcelable.Creator<ImageBlob>() {
        public ImageBlob createFromParcel(Parcel in) {
            return new ImageBlob(in);
        }

        public ImageBlob[] newArray(int size) {
            return new ImageBlob[size];
        }
    };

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
