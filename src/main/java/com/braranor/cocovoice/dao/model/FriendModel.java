/*
 * Database row for one friend keyed by a unique user id, holding names from several sources, an
 * md5phone value, country code, source value, note and avatar preview URL. getDisplayName picks
 * one name by a fixed priority. getCocoNumber and setCocoNumberIfNeed use the user id as the
 * number when none is stored. The source column is read and written through getFlag and setFlag;
 * no accessor is named after it.
 */
package com.braranor.cocovoice.dao.model;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

public class FriendModel extends BaseModel {

    /** kcolumnname_userid */
    public static final String kColumnName_UserId = "userId";

    /** kcolumnname_memo */
    public static final String kColumnName_Memo = "memo";

    /** kcolumnname_md5phone */
    public static final String kColumnName_Md5Phone = "md5phone";

    /** kcolumnname_countrycode */
    public static final String kColumnName_CountryCode = "countrycode";
    
    /** kColumnName_ContactName */
    public static final String kColumnName_ContactName = "contactName";

    /** kcolumnname_source */
    public static final String kColumnName_Source = "source";

    /** kcolumnname_alias */
    public static final String kColumnName_Alias = "alias";

    /** kColumnName_NickName */
    public static final String kColumnName_NickName = "nickName";

    /** kcolumnname_cocoid */
    public static final String kColumnName_CocoId = "cocoId";

    /** kColumnName_CocoNumber */
    public static final String kColumnName_CocoNumber = "cocoNumber";

    /** note */
    public static final String kColumnName_Note = "note";

    /** Avatar PrevUrl */
    public static final String kColumnName_AvatarPrevUrl = "avatarPrevUrl";
    /**
     * Unique, indexed and non-null: at most one friend row per user id, and the last fallback for
     * the display name.
     */
    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = kColumnName_UserId)
    private long userId;
    /**
     * 好友的备注
     */
    @DatabaseField(columnName = kColumnName_Memo)
    private String memo;
    /**
     * md5处理过的手机号
     */
    @DatabaseField(columnName = kColumnName_Md5Phone)
    private String md5phone;
    /**
     * 国家代码
     */
    @DatabaseField(columnName = kColumnName_CountryCode)
    private String countrycode;
    /**
     * 好友来源
     */
    @DatabaseField(columnName = kColumnName_Source)
    private int source;

    /**
     * 联系人名字
     */
    @DatabaseField(columnName = kColumnName_ContactName)
    private String contactName;

    /**
     * 好友 的显示名字
     */
    @DatabaseField(columnName = kColumnName_Alias)
    private String alias;

    /**
     * 好友 的昵称名字
     */
    @DatabaseField(columnName = kColumnName_NickName)
    private String nickName;

    /**
     * 好友 的用户名
     */
    @DatabaseField(columnName = kColumnName_CocoId)
    private String cocoId;

    /**
     * cocoNumber
     */
    @DatabaseField(columnName = kColumnName_CocoNumber)
    protected String cocoNumber;

    /**
     * 联系人 的备注
     */
    @DatabaseField(columnName = kColumnName_Note)
    private String note;

    @DatabaseField(columnName = kColumnName_AvatarPrevUrl)
    private String avatarPrevUrl;


    /**
     * Used only by getDisplayName, which returns the literal "Facebook" for this id when no name
     * or number is present.
     */
    public static final int FACEBOOK_ID = 11011;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long value) {
        userId = value;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String value) {
        memo = value;
    }

    public String getMd5phone() {
        return md5phone;
    }

    public void setMd5phone(String value) {
        md5phone = value;
    }

    /**
     * Returns the source column; flag and source are the same stored value.
     */
    public int getFlag() {
        return source;
    }

    public void setFlag(int value) {
        source = value;
    }

    public String getNote() {
        return note;
    }
    
    public void setNote(String value) {
        note = value;
    }

    public String getAvatarPrevUrl() {
        return avatarPrevUrl;
    }

    public void setAvatarPrevUrl(String value) {
        avatarPrevUrl = value;
    }
    
    public String getAlias() {
        return alias;
    }

    public void setAlias(String value) {
        alias = value;
    }
    
    public String getCocoId() {
        return cocoId;
    }

    public void setCocoId(String value)
    {
        cocoId = value;
    }

    /**
     * A null number reads as the user id in decimal, so userId 42 gives "42"; an empty string is
     * returned as it is, not replaced.
     */
    public String getCocoNumber() {
        return cocoNumber == null ? String.valueOf(userId) : cocoNumber;
    }
    
    /**
     * Writes that same fallback into the field, so later reads, getDisplayName and a save see it;
     * any existing value, even an empty one, is kept.
     */
    public void setCocoNumberIfNeed() {
        if (cocoNumber == null) {
            setCocoNumber(String.valueOf(userId));
        }
    }

    public void setCocoNumber(String cocoNumber) {
        this.cocoNumber = cocoNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Priority is alias, contact name, nickname, cocoNumber, then user id, skipping null or empty
     * values. It reads the cocoNumber field directly, so a null number falls through instead of
     * taking getCocoNumber's fallback. With no names, userId 11011 therefore gives "Facebook", but
     * after setCocoNumberIfNeed it gives "11011".
     */
    public String getDisplayName() {
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        if (!TextUtils.isEmpty(contactName)){
           return contactName; 
        }
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        if (!TextUtils.isEmpty(cocoNumber)) {
            return cocoNumber;
        }
        if (userId == FACEBOOK_ID) {
            return "Facebook";
        }
        return userId + "";
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }
    
    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Leaves out countrycode, contactName and cocoNumber, and prints cocoId under the label
     * userName.
     */
    @Override
    public String toString() {
        return "FriendModel{" +
                "userId=" + userId +
                ", memo='" + memo + '\'' +
                ", md5phone='" + md5phone + '\'' +
                ", source=" + source +
                ", alias='" + alias + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userName='" + cocoId + '\'' +
                ", note='" + note + '\'' +
                ", avatarPrevUrl='" + avatarPrevUrl + '\'' +
                '}';
    }

}
