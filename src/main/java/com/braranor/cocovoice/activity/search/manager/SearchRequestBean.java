/*
 * Carries a search's session id, search type and keyword. It can pass through a Parcel, be
 * compared by value, and be copied with clone.
 */
package com.braranor.cocovoice.activity.search.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.braranor.cocovoice.activity.search.SearchConstants;

/**
 * Instances come only from create() or from a Parcel; both constructors are private.
 */
public class SearchRequestBean implements Parcelable, Cloneable {
    public long sessionId;
    public String keyword;
    public int type;

    public Object clone()
            throws CloneNotSupportedException
    {
        // copy() uses Object.clone, a shallow field copy. Since copy() catches exceptions and can
        // return null, clone passes that null through instead of throwing.
        return copy();
    }

    private SearchRequestBean(long sessionId, int type,String keyword) {
        this.sessionId = sessionId;
        this.keyword = keyword;
        this.type = type;
    }

    public static SearchRequestBean create(long sessionId, int type, String keyword){
        return new SearchRequestBean(sessionId,type,keyword);
    }

    /**
     * Only an upper bound is checked: any type at or below LOCAL_LIMIT_TYPE passes, including
     * negative values.
     */
    public boolean isValid() {
        if (type > SearchConstants.LOCAL_LIMIT_TYPE)
            return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order sessionId, type, keyword must match the read order in the Parcel
        // constructor. Reordering either side would mix up the values.
        dest.writeLong(sessionId);
        dest.writeInt(type);
        dest.writeString(keyword);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        SearchRequestBean that = (SearchRequestBean) o;

        if (sessionId != that.sessionId)
            return false;
        if (type != that.type)
            return false;
        // keyword must be non-null on this instance for equals and hashCode, since both call
        // methods on it directly.
        if (!keyword.equals(that.keyword))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The long is folded into an int by XOR with its upper half. For example, with sessionId
        // 5, type 2 and keyword hash h, the result is (5*31+2)*31+h = 4867+h.
        int result = (int) (sessionId ^ (sessionId >>> 32));
        result = 31 * result + type;
        result = 31 * result + keyword.hashCode();
        return result;
    }
    public static final Creator<SearchRequestBean> CREATOR = new Creator<SearchRequestBean>() {
        @Override
        public SearchRequestBean createFromParcel(Parcel in) {
            return new SearchRequestBean(in);
        }

        @Override
        public SearchRequestBean[] newArray(int size) {
            return new SearchRequestBean[size];
        }
    };

    private SearchRequestBean(Parcel in) {
        this.sessionId=in.readLong();
        this.type = in.readInt();
        this.keyword = in.readString();
    }

    public SearchRequestBean copy()
    {
        SearchRequestBean newObj = null;
        try {
            newObj = (SearchRequestBean) super.clone();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return newObj;
    }
}
