/*
 * Holds an image's preview and full URLs, byte size, pixel size and an upload row id. It can move
 * between components as a Parcelable or through Java serialization. The parcel form carries six
 * fields in a fixed order. enabled and pending are not written, so a copy rebuilt from a parcel
 * has them at their defaults, true and false.
 */
package com.braranor.baba.activity.setting;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ImageBlob implements Parcelable, Serializable {

    public String prevUrl = "";
    public String imgUrl = "";

    public long imgSize;
    public int imgWidth;
    public int imgHeight;
    /**
     * Stays -1 until a row id is assigned.
     */
    public long imageUploadRowId = -1;

    public boolean enabled = true;

    public boolean pending = false;

    public ImageBlob() {

    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both together.
     */
    private ImageBlob(Parcel in) {
        prevUrl = in.readString();
        imgUrl = in.readString();

        imgSize = in.readLong();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        imageUploadRowId = in.readLong();
    }

    @Override
    public String toString() {
        return "ImageBlob{" +
                "prevUrl='" + prevUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", imgSize=" + imgSize +
                ", imgWidth=" + imgWidth +
                ", imgHeight=" + imgHeight +
                ", imageUploadRowId=" + imageUploadRowId +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors, so no content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(prevUrl);
        dest.writeString(imgUrl);

        dest.writeLong(imgSize);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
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

}
