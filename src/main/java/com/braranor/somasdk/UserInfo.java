/*
 * Immutable holder for a user's open_id, name and avatar strings that can be passed between
 * Android components as a Parcelable.
 */
package com.braranor.somasdk;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserInfo implements Parcelable {

    private final String open_id;
    private final String name;
    private final String avatar;

    public UserInfo(String open_id, String name, String avatar) {
        this.open_id = open_id;
        this.name = name;
        this.avatar = avatar;
    }

    public String getOpen_id() {
        return open_id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.open_id);
        out.writeString(this.name);
        out.writeString(this.avatar);
    }

    /**
     * The Android runtime uses this static Creator to rebuild instances from a Parcel and to size
     * arrays.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    UserInfo(Parcel in) {
        this.open_id = in.readString();
        this.name = in.readString();
        this.avatar = in.readString();
    }
}
