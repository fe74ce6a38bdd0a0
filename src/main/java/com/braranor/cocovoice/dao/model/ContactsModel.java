/*
 * Database row for one address-book contact keyed by a unique user id, holding name parts, a
 * contact id, an avatar flag and a precomputed sort key. Name parts are combined in different
 * orders for different purposes: given name first for display, surname first for sorting, and
 * surname, middle, given with no spaces whenever any part contains Chinese. generateSortKey
 * derives sortKey, isArabic and isSymbol from the names and user id in one pass, so it must run
 * after those are set. When no name is present, the user id prefixed with "+" is used instead.
 */
package com.braranor.cocovoice.dao.model;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;
import com.braranor.cocovoice.utils.WordSplitter;

public class ContactsModel extends BaseModel {

    public static final String TAG = "ContactsModel";

    static final public String NO_NEED_UPDATE_VALUE = "!~no_)update(_value!~";

    public static final String kColumnName_UserId = "userId";
    public static final String kColumnName_FirstName = "firstName";
    public static final String kColumnName_LastName = "lastName";
    public static final String kColumnName_MiddleName = "middleName";
    public static final String kColumnName_HasAvatarInLocalAddress = "hasAvatarInLocalAddress";
    public static final String kColumnName_ContactId = "contactId";
    public static final String kColumnName_SortKey = "sortKey";
    public static final String kColumnName_isArabic = "isArabic";
    public static final String kColumnName_isSymbol = "isSymbol";
    public static final int INVALID_ID = -1;

    /**
     * Unique, indexed and non-null, so there is at most one contact row per user id; it also
     * supplies the fallback name when all name parts are empty.
     */
    @DatabaseField(canBeNull = false, unique = true, index = true, columnName = kColumnName_UserId)
    private long userId;

    @DatabaseField(columnName = kColumnName_FirstName)
    private String firstName;
    @DatabaseField(columnName = kColumnName_LastName)
    private String lastName;
    @DatabaseField(columnName = "middleName")
    private String middleName;

    /**
     * 是否有头像
     */
    @DatabaseField(columnName = kColumnName_HasAvatarInLocalAddress)
    private boolean hasAvatarInLocalAddress;

    /**
     * 抓取到的联系人列表中，自带的联系人id
     */
    @DatabaseField(columnName = kColumnName_ContactId)
    private int contactId;

    /**
     * 用于联系人的排序
     */
    @DatabaseField(columnName = kColumnName_SortKey, index = true)
    private String sortKey;

    /**
     * 姓名是否是阿拉伯语
     */
    @DatabaseField(columnName = kColumnName_isArabic)
    private boolean isArabic;

    /**
     * 是否以符号为排序开头
     */
    @DatabaseField(columnName = kColumnName_isSymbol)
    private boolean isSymbol;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long value) {
        userId = value;
    }

    /**
     * Given name first with one space, or whichever single part is non-empty; the result is never
     * null, being "" when both are empty. Middle name and Chinese ordering are ignored here,
     * unlike getDisplayName.
     */
    public String getContactName() {
        String ret = null;
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            ret = firstName + " " + lastName;
        } else if (!TextUtils.isEmpty(firstName)) {
            ret = firstName;
        } else if (!TextUtils.isEmpty(lastName)) {
            ret = lastName;
        } else {
            ret = "";
        }
        return ret;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        firstName = value;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String value) {
        middleName = value;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDisplayName() {
        return getDisplayName(true);
    }
    
    /**
     * Chinese in any part, the middle name included, switches to the spaceless
     * surname-middle-given form; otherwise given name comes first as in getContactName. With no
     * names, userId 123 yields "+123" when formatNum is false, or that string passed through
     * PhoneNumberFormatter with no region when it is true.
     */
    public String getDisplayName(boolean formatNum) {
        if (AppUtils.containsChinese(firstName) || AppUtils.containsChinese(lastName) || AppUtils.containsChinese(middleName)) {
            return getChineseContactName();
        } else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            return firstName + " " + lastName;
        } else if (!TextUtils.isEmpty(firstName)) {
            return firstName;
        } else if (!TextUtils.isEmpty(lastName)) {
            return lastName;
        }
        return !formatNum ? "+" + userId : PhoneNumberFormatter.formatWithCountryCode(null, "+" + userId);
    }

    /**
     * Joins surname, middle name and given name in that order with no separator, skipping nulls so
     * they never appear as the text "null"; surname "王" and given name "伟" give "王伟", and all
     * three null give "".
     */
    private String getChineseContactName() {
        String chineseSortAlpha = "";
        {
            if (lastName != null) {
                chineseSortAlpha += lastName;
            }
            if (middleName != null) {
                chineseSortAlpha += middleName;
            }
            if (firstName != null) {
                chineseSortAlpha += firstName;
            }
        }
        return chineseSortAlpha;
    }

    public void setLastName(String value) {
        lastName = value;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int value) {
        contactId = value;
    }
    public boolean isHasAvatarInLocalAddress() {
        return hasAvatarInLocalAddress;
    }

    public void setHasAvatarInLocalAddress(boolean hasAvatarInLocalAddress)
    {
        this.hasAvatarInLocalAddress = hasAvatarInLocalAddress;
    }

    /**
     * Surname-first order with no Chinese handling and no middle name. Every branch replaces the
     * initial value, and the final fallback is the unformatted "+userId".
     */
    public String getNameForSort() {
        String ret = "+" + userId;
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            ret = lastName + " " + firstName;
        } else if (!TextUtils.isEmpty(lastName)) {
            ret = lastName;
        } else if (!TextUtils.isEmpty(firstName)) {
            ret = firstName;
        } else {
            ret = "+" + userId;
        }
        return ret;
    }
    
    /**
     * Produces the text stored as sortKey. Chinese names pass through WordSplitter with an empty
     * delimiter; other names follow the same surname-first rules as getNameForSort, except that
     * the final "+userId" is formatted by PhoneNumberFormatter instead of being left raw.
     */
    public String getSortAlpha() {
        if (AppUtils.containsChinese(firstName) || AppUtils.containsChinese(lastName) || AppUtils.containsChinese(middleName)) {
            final String chineseContactName = getChineseContactName();
            final String splitWithDelimiter = WordSplitter.splitWithDelimiter(chineseContactName, "");
            return splitWithDelimiter;
        }
        
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
            final String nonChineseSortName = lastName + " " + firstName;
            return nonChineseSortName;
        }
        
        if (!TextUtils.isEmpty(lastName)) {
            final String nonChineseSortName = lastName;
            return nonChineseSortName;
        }
        
        if (!TextUtils.isEmpty(firstName)) {
            final String nonChineseSortName = firstName;
            return nonChineseSortName;
        }
        String fallBackName = "+" + userId;
        fallBackName = PhoneNumberFormatter.formatWithCountryCode(null, fallBackName);
        return fallBackName;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * Recomputes all three derived columns from the current names, so call it after any name or
     * userId change. charAt(0) needs a non-empty sort alpha, and isSymbol reads sortKey only after
     * the line before has assigned it.
     */
    public void generateSortKey() {
        String sortAlpha = getSortAlpha();
        sortKey = sortAlpha;
        isArabic = AppUtils.isArabic(sortAlpha.charAt(0));
        isSymbol = AppUtils.startsWithSymbol(sortKey);
    }

    public boolean getIsArabic() {
        return isArabic;
    }

    /**
     * Changes only the flag, so it can disagree with sortKey until generateSortKey runs again.
     */
    public void setIsArabic(boolean value) {
        isArabic = value;
    }

    public boolean isSymbol() {
        return isSymbol;
    }

    public void setSymbol(boolean s) {
        isSymbol = s;
    }

    
    /**
     * Builds a contact for the logged-in user from UserDataManager, or returns null if it has no
     * such user. The whole display name goes into firstName with lastName unset, so the sort key
     * is that name unless it contains Chinese. The instance is only created here, not stored.
     */
    public static ContactsModel getMeContactsModel() {
    	UserModel model = UserDataManager.getUser(AppUtils.getCurrentUserId());
    	if (model == null) {
			return null;
		}

    	ContactsModel cm = new ContactsModel();
    	cm.setUserId(model.getUserId());
    	cm.setFirstName(model.getDisplayName());
    	cm.generateSortKey();
		return cm;
    }

}
