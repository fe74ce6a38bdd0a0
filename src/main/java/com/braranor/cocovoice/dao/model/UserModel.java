/*
 * Holds one user's profile as a database row keyed by a unique userId, and merges updates into it
 * from either another UserModel or an account protobuf. Display helpers combine the stored fields
 * with an attached ContactsModel and LastSeenModel, which live only in memory: a linked contact's
 * name is preferred over the nickname, and the userId formatted as "+digits" is the last fallback.
 * The ids 10000 and 10001 are handled as the two official accounts. Status text, country code and
 * SNS profile images are stored in encoded form and decoded on read, and sampleStatusArray is
 * loaded from app resources when the class is first initialised.
 */
package com.braranor.cocovoice.dao.model;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.util.AZusLog;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.contacts.model.PhoneNumbers;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends BaseModel implements Cloneable {
	public static final String TAG = "UserModel";
	// 0:sysNum,1:customContent,2:none
	public static final int STATUS_TYPE_SYS = 0;
	public static final int STATUS_TYPE_CUSTOM = 1;
	public static final int STATUS_TYPE_NONE = 2;
	public static final int INVALID_ID = -1;
	// Store profile images in json array data. Sample:
	// key:SnsProfileImgUrls
	// value:snsImgUrl Array
	public static final String SNS_PROFILEIMG_URLS = "SnsProfileImgUrls";

	public static final String LOCALCONTACTAVATARSCHEME = "contactAvatar";

	public static final String NO_NEED_UPDATE_VALUE = "!~no_)update(_value!~";

	public static final String kColumnName_UserId = "userId";
	public static final String kColumnName_Alias = "alias";
	public static final String kColumnName_NickName = "nickName";
	public static final String kColumnName_AvatarUrl = "avatarUrl";
	public static final String kColumnName_CountryCode = "countryCode";
	public static final String kColumnName_Phone = "phone";
	public static final String kColumnName_AvatarPrevUrl = "avatarPrevUrl";
	public static final String kColumnName_Note = "note";
	public static final String kColumnName_UpdateTime = "updateTime";
	public static final String kColumnName_BackGround = "background";
	public static final String kColumnName_Status = "status";

	public static final String kColumnName_Status_Type = "status_type";
	public static final String kColumnName_VipExpireDate= "vipExpireDate";
	public static final String kColumnName_Is_VIP= "isVip";
	public static final String kColumnName_SnsUsed = "";
	public static final String kColumnName_SnsCoverUrl = "snsCoverUrl";
	public static final String kColumnName_SnsPostCount = "snsPostCount";
	public static final String kColumnName_SnsProfileImgUrls = "snsProfileImgUrls";
	public static final String kColumnName_isStranger = "isStranger";
	public static final String kColumnName_regionShort = "regionShort";


	/**
	 * Unique, indexed column, so each user id maps to at most one row; many display fallbacks also
	 * format this id as "+" followed by its digits.
	 */
	@DatabaseField(canBeNull = false, columnName = kColumnName_UserId, unique = true, index = true)
	private long userId;// 用户ID

	@DatabaseField(columnName = kColumnName_Alias)
	private String alias;

	@DatabaseField(columnName = kColumnName_NickName)
	private String nickName;// 昵称

	@DatabaseField(columnName = kColumnName_AvatarUrl)
	private String avatarUrl;// 大头像URL

	@DatabaseField(columnName = kColumnName_CountryCode)
	private String countryCode;// 手机归属国家

	/**
	 * In-memory cache for getCountryInt, not a column; -1 means not yet parsed.
	 */
	private int countrycodeInt = -1;

	@DatabaseField(columnName = kColumnName_Phone)
	private String countryPhone;// Countrycode+Phone

	@DatabaseField(columnName = kColumnName_AvatarPrevUrl)
	private String avatarPrevUrl;

	@DatabaseField(columnName = kColumnName_Note)
	private String note;

	@DatabaseField(columnName = kColumnName_UpdateTime)
	private long updateTime;

	@DatabaseField(columnName = kColumnName_BackGround)
	private String background;

	@DatabaseField(columnName = kColumnName_Status)
	private int status;

	@DatabaseField(columnName = kColumnName_Status_Type)
	private int status_type;

	@DatabaseField(columnName = kColumnName_Is_VIP)
	private boolean isVip;

	@DatabaseField(columnName = kColumnName_VipExpireDate)
	private long vipExpireDate;
	
	@DatabaseField(columnName = "snsUsed")
	private boolean snsUsed;
	
	@DatabaseField(columnName = kColumnName_SnsCoverUrl)
	private String snsCoverUrl;
	
	@DatabaseField(columnName = kColumnName_SnsPostCount)
	private int snsPostCount;
	
	@DatabaseField(columnName = kColumnName_SnsProfileImgUrls)
	private String snsProfileImgUrls;
	
	@DatabaseField(columnName = kColumnName_isStranger)
	private boolean isStranger;
	
	@DatabaseField(columnName = kColumnName_regionShort)
	private String regionShort;


	/**
	 * Not persisted; defaults to false, so a freshly built model counts as a Baba user until
	 * setBaba(false) is called.
	 */
	private boolean isOnlyLocal;
	/**
	 * Linked phone contact, kept only in memory; when present it supplies the display name,
	 * initials, sort keys and contact id.
	 */
	private ContactsModel contactModel;// 手机联系人

	private LastSeenModel lastSeenModel;

	public LastSeenModel getLastSeenModel() {
		return lastSeenModel;
	}

	public void setLastSeenModel(LastSeenModel lastSeenModel) {
		this.lastSeenModel = lastSeenModel;
	}

	public UserModel() {
		super();
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setName(String nick) {
		this.nickName = nick;
	}

	public String getName() {
		return getNickName();
	}

	public String getDisplayName() {
		return getDisplayName(true);
	}
	
	/**
	 * Order of precedence: the official team id, then the news id, then system users (raw
	 * nickname, even if empty), then the linked contact, then a non-empty nickname, then the id
	 * formatted as a phone number. For example, userId 447700900123 with no contact and no
	 * nickname yields the formatted "+447700900123".
	 */
	public String getDisplayName(boolean isFromChatTitle) {
		if (isBabaTeam()) {
			return "SOMA Team";
		}
		if(isSomaNews()){
			return BabaApplication.getAppContext().getString(R.string.baba_somanews);
		}
		if (UserDataManager.isSystemUser(this.userId)) {
			return nickName;
		}
		if (contactModel != null) {
			return contactModel.getDisplayName(isFromChatTitle);
		} else if (!TextUtils.isEmpty(nickName)) {
			return nickName;
		} else {
			return AppUtils.formatDisplayPhone("+" + this.userId);
		}
	}

	/**
	 * Same precedence as getDisplayName except that there is no news-account branch, so id 10001
	 * is named from its contact or nickname here.
	 */
	public String getNotificationName(boolean isFromChatTitle) {
		if (isBabaTeam()) {
			return "SOMA Team";
		}
		if (UserDataManager.isSystemUser(this.userId)) {
			return nickName;
		}

		if (contactModel != null) 
			return contactModel.getDisplayName(isFromChatTitle);
		else if (!TextUtils.isEmpty(nickName)) 
			return nickName;
		else 
			return AppUtils.formatDisplayPhone("+" + this.userId);
	}
	
	/**
	 * Ignores the contact's name entirely; the contact id only picks which phone formatter is used
	 * when the nickname is empty.
	 */
	public String getDrawerShowName() {
		if (isBabaTeam()) {
			return "SOMA Team";
		}
		if (UserDataManager.isSystemUser(this.userId)) {
			return nickName;
		}
		if (!TextUtils.isEmpty(nickName)) {
			return nickName;
		} else if (getContactId() <= 0) {
			return AppUtils.formatDisplayPhone("+" + this.userId);
		} else {
			return PhoneNumberFormatter.formatWithCountryCode(null, "+" + this.userId);
		}
	}

	/**
	 * Builds up to two uppercase initials from the linked contact's trimmed first and last names.
	 * For first "anna" and last "lee" the result is "AL"; if useLastInitialOnly accepts either
	 * name it is just "L"; with no contact or only blank names it is "+".
	 */
	public String getShortName() {
		String firstName = null;
		String lastName = null;
		if (contactModel != null) {
			firstName = contactModel.getFirstName();
			lastName = contactModel.getLastName();
		}

		String charOne = "";

		if (!TextUtils.isEmpty(firstName) && firstName.trim().length() > 0
				&& !TextUtils.isEmpty(lastName) && lastName.trim().length() > 0) {
			if (AppUtils.useLastInitialOnly(firstName) || AppUtils.useLastInitialOnly(lastName)) {
				charOne = charOne + lastName.trim().charAt(0);
			} else {
				charOne += firstName.trim().charAt(0) + ""
						+ lastName.trim().charAt(0);
			}
		} else if (!TextUtils.isEmpty(firstName) && firstName.trim().length() > 0) {
			charOne = charOne + firstName.trim().charAt(0);
		} else if (!TextUtils.isEmpty(lastName) && lastName.trim().length() > 0) {
			charOne = charOne + lastName.trim().charAt(0);
		}

		if (TextUtils.isEmpty(charOne)) {
			return "+";
		}
		return charOne.toUpperCase();
	}

	/**
	 * Same initials rule as getShortName when a contact is linked; without one it uses the
	 * nickname's first character as is, not uppercased and not trimmed, or "+" when the nickname
	 * is empty.
	 */
	public String getNameForAvatar() {
		if (contactModel != null) {
			String firstName = contactModel.getFirstName();
			String lastName = contactModel.getLastName();

			String charOne = "";

			if (!TextUtils.isEmpty(firstName) && firstName.trim().length() > 0
					&& !TextUtils.isEmpty(lastName)
					&& lastName.trim().length() > 0) {
				if (AppUtils.useLastInitialOnly(firstName) || AppUtils.useLastInitialOnly(lastName)) {
					charOne = charOne + lastName.trim().charAt(0);
				} else {
					charOne += firstName.trim().charAt(0) + ""
							+ lastName.trim().charAt(0);
				}
			} else if (!TextUtils.isEmpty(firstName)
					&& firstName.trim().length() > 0) {
				charOne = charOne + firstName.trim().charAt(0);
			} else if (!TextUtils.isEmpty(lastName)
					&& lastName.trim().length() > 0) {
				charOne = charOne + lastName.trim().charAt(0);
			}

			if (TextUtils.isEmpty(charOne)) {
				return "+";
			}
			return charOne.toUpperCase();
		} else {
			if (TextUtils.isEmpty(nickName)) {
				return "+";
			} else {
				return nickName.charAt(0) + "";
			}
		}
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getCountry() {
		return this.countryCode;
	}

	/**
	 * Resolves lazily: parse the stored countryCode once; a null or non-numeric value is logged
	 * and leaves the cache at -1. If the result is still not positive, the calling code derived
	 * from the userId digits is tried instead. A cached positive value is kept even after
	 * setCountry or updateFromSimple changes countryCode.
	 */
	public int getCountryInt() {
		if (countrycodeInt < 0) {
			try {
				countrycodeInt = Integer.parseInt(getCountry());
			} catch (Exception ne) {
				AZusLog.e(TAG, ne);
			}
		}
		// Fall back to the calling code derived from the user id
		if (countrycodeInt <= 0) {
			String countryCode = PhoneNumbers
					.getCountryCallingCode(String.valueOf(this.getUserId()));

			try {
				countrycodeInt = Integer.parseInt(countryCode);
			} catch (Exception ne) {
				AZusLog.e(TAG, ne);
			}
		}
		return countrycodeInt;
	}

	public void setCountry(String country) {
		this.countryCode = country;
	}
	/**
	 * Parses the userId digits as a mobile number under getCountryInt's calling code and asks
	 * libphonenumber for its region; returns null when the number cannot be parsed.
	 */
	public String getRegionCode() {
		int mCountryCode = getCountryInt();
		String mNumber = getUserId() + "";
		Phonenumber.PhoneNumber number = PhoneNumbers.parseMobileNumber(mCountryCode, mNumber);
		if (number != null) {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			return phoneUtil.getRegionCodeForNumber(number);
		}
		return null;
	}

	public String getCountryPhone() {
		return countryPhone;
	}

	public void setCountryPhone(String countryPhone) {
		this.countryPhone = countryPhone;
	}

	public String getAvatarPrevUrl() {
		return avatarPrevUrl;
	}

	public void setAvatarPrevUrl(String avatarPrevUrl) {
		this.avatarPrevUrl = avatarPrevUrl;
	}

	/**
	 * Returns 0 when no contact is linked, which needHidePhone and getDrawerShowName treat as "no
	 * contact".
	 */
	public int getContactId() {
		int contactId = 0;
		if (contactModel != null) {
			contactId = contactModel.getContactId();
		}
		return contactId;
	}

	/**
	 * For custom status the note is the text itself; for system status the note holds an index
	 * into sampleStatusArray, with an empty note meaning index 0. A non-numeric or out-of-range
	 * index throws, and the raw note is returned instead. Any other status_type, including
	 * STATUS_TYPE_NONE, gives "".
	 */
	public String getDisPlayNote() {
		if (this.status_type == STATUS_TYPE_CUSTOM) {
			return note;
		} else if (this.status_type == STATUS_TYPE_SYS) {

			try {
				int i = 0;
				if (!TextUtils.isEmpty(note)) {
					i = Integer.parseInt(note);
				}
				// The array is normally filled by the static initialiser below; this reload only
				// matters if the field has been set to null.
				if (sampleStatusArray == null) {
					sampleStatusArray = BabaApplication.getAppContext().getResources().getStringArray(R.array.stausSamples);
				}
				return sampleStatusArray[i];
			} catch (Exception e) {
				return note;
			}
		}
		return "";
	}
	/**
	 * Loaded during class initialisation, so the application context must already exist the first
	 * time UserModel is touched.
	 */
	public static String[] sampleStatusArray = BabaApplication.getAppContext().getResources()
			.getStringArray(R.array.stausSamples);

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Copies only non-null fields from the other model, except isVip, which is always copied. The
	 * note becomes the other model's resolved display text rather than its raw note, while this
	 * model's status_type is left as it was.
	 */
	public UserModel updateFromSimple(UserModel simpleInfo) {
		if (simpleInfo.getName() != null) {
			this.nickName = simpleInfo.getName();
		}
		if (simpleInfo.getAvatarPrevUrl() != null) {
			this.avatarPrevUrl = simpleInfo.getAvatarPrevUrl();
		}
		if (simpleInfo.getDisPlayNote() != null) {
			this.note = simpleInfo.getDisPlayNote();
		}
		if (simpleInfo.getAvatarUrl() != null) {
			this.avatarUrl = simpleInfo.getAvatarUrl();
		}
        this.isVip = simpleInfo.isVip();
		return this;
	}

	/**
	 * Merges a server account record. A non-null avatar sets both the full URL and its 200px
	 * thumbnail. note is rewritten according to status_type after any new whatsUpType has been
	 * applied, and is left untouched for STATUS_TYPE_NONE. regionShort is always overwritten, even
	 * with null. The countrycodeInt cache is not cleared here.
	 */
	public UserModel updateFromSimple(BabaAccountPB simpleInfo) {

		if (simpleInfo.name != null) {
			this.nickName = simpleInfo.name;
		}
		if (simpleInfo.avatar != null) {
			this.avatarPrevUrl = ImageUrlUtils.toThumbnail200(simpleInfo.avatar);
			this.avatarUrl = simpleInfo.avatar;
		}

		if (simpleInfo.whatsUpType != null) {
			this.status_type = simpleInfo.whatsUpType;
		}

		
		if (this.status_type == STATUS_TYPE_CUSTOM) {
			this.note = simpleInfo.customWhatsUpContent;
		} else if (this.status_type == STATUS_TYPE_SYS) {
				this.note = simpleInfo.sysWhatsUpNum + "";
		}
		
		if (simpleInfo.countryCode != null) {
			this.countryCode = simpleInfo.countryCode + "";
		}

		if (simpleInfo.isVip != null) {
			this.isVip = simpleInfo.isVip;
		}
		this.regionShort = simpleInfo.regionCodeAlphabet;
		return this;
	}

	/**
	 * Only type 0 maps to a picture; every other type returns null. getPrevPicture follows the
	 * same rule for the preview URL.
	 */
	public String getPicture(int type) {
		if (type == 0) {
			return this.avatarUrl;
		}
		return null;
	}

	public String getPrevPicture(int type) {
		if (type == 0) {
			return this.avatarPrevUrl;
		}
		return null;
	}

	public void setContact(ContactsModel contactsModel) {
		this.contactModel = contactsModel;
	}

	public ContactsModel getContact() {
		return this.contactModel;
	}

	public int getStatus_type() {
		return status_type;
	}

	public void setStatus_type(int status_type) {
		this.status_type = status_type;
	}

	/**
	 * True for anyone not marked local-only, and always true for the two official ids whatever the
	 * flag says.
	 */
	public boolean isBaba() {
		return !isOnlyLocal || isBabaTeam() || isSomaNews();
	}

	public void setBaba(boolean isBaba) {
		this.isOnlyLocal = !isBaba;
	}

	/**
	 * Sort weight: 0 for local-only entries and 1 otherwise; unlike isBaba it has no exception for
	 * the official ids.
	 */
	public int isBabaForSort() {
		return isOnlyLocal ? 0 : 1;
	}

	/**
	 * Same fallback chain as the display name (contact, nickname, "+id") but without the special
	 * accounts, so official ids sort by their nickname.
	 */
	public String getNameForSort() {
		if (contactModel != null) {
			return contactModel.getNameForSort();
		} else if (!TextUtils.isEmpty(nickName)) {
			return nickName;
		} else {
			return "+" + userId;
		}
	}

	public String getSortAlpha() {
		if (contactModel != null) {
			return contactModel.getSortKey();
		} else if (!TextUtils.isEmpty(nickName)) {
			return nickName;
		} else {
			return "+" + userId;
		}
	}

	public boolean isBabaTeam() {
		return userId == 10000L;
	}
	
	public boolean isSomaNews() {
		return userId == 10001L;
	}
	
	/**
	 * Check if the user is one of the official accounts
	 *
	 * @return true for the SOMA Team and SOMA News accounts, else false.
	 */
	public boolean isServerId() {
		return userId == 10000L || userId == 10001L;
	}

	/**
	 * 是否是活跃用户。
	 */
	public boolean isActive() {
		if (lastSeenModel == null)
			return false;
		return lastSeenModel.isActive();
	}

	/**
	 * Uses Object.clone through Cloneable, so the in-memory contact and last-seen references are
	 * shared with the copy rather than duplicated; returns null if cloning throws.
	 */
	public UserModel clone() {
		UserModel userModel = null;
		try {
			userModel = (UserModel) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userModel;
	}

	public boolean isFriend() {
		return true;
	}
	
	public boolean isVip() {
		return this.isVip;
	}
	
	public void setVip(boolean isVip) {
		this.isVip = isVip;
	}
	
	public long getVipExpireDate() {
		return vipExpireDate;
	}
	
	public void setVipExpireDate(long vipExpireDate) {
		this.vipExpireDate = vipExpireDate;
	}

	@Override
	public String toString() {
		return "UserModel [userId=" + userId + ", alias=" + alias
				+ ", nickName=" + nickName + ", avatarUrl=" + avatarUrl
				+ ", countryCode=" + countryCode + ", countryPhone="
				+ countryPhone + ", avatarPrevUrl=" + avatarPrevUrl + ", note="
				+ note + ", updateTime=" + updateTime + ", background="
				+ background + ", status=" + status + ", status_type="
				+ status_type + ", isOnlyLocal=" + isOnlyLocal
				+ ", contactModel=" + contactModel + ", lastSeenModel="
				+ lastSeenModel + "]";
	}

	public boolean isBlock() {
		return BlockListHelper.isBlocked(userId);
	}

	/**
	 * A user without a linked contact counts as a symbol, whereas getIsArabic defaults to false.
	 */
	public boolean isSymbol() {
		if (this.contactModel != null) {
			return this.contactModel.isSymbol();
		}
		return true;
	}
	
	public boolean getIsArabic() {
		if (this.contactModel != null)
			return contactModel.getIsArabic();
		else {
			return false;
		}
	}

	/**
	 * Check if the account is verified
	 */
	public boolean isVerifiedAccount(){
		return isServerId();
	}
	
	public static String getTag() {
		return TAG;
	}
	
	public String getSnsCoverUrl() {
		return snsCoverUrl;
	}

	public void setSnsCoverUrl(String snsCoverUrl) {
		this.snsCoverUrl = snsCoverUrl;
	}
	
	public int getSnsPostCount() {
		return snsPostCount;
	}

	public void setSnsPostCount(int snsPostCount) {
		this.snsPostCount = snsPostCount;
	}

	/**
	 * Reads the JSON form written by setSnsProfileImgUrls, {"SnsProfileImgUrls":[...]}. Returns
	 * null when nothing is stored. Entries whose trimmed length is below 2 are skipped, and a
	 * JSONException is logged and returns whatever was collected so far.
	 */
	public List<String> getSnsProfileImgUrls() {
		if (TextUtils.isEmpty(this.snsProfileImgUrls)) return null;
		List<String> list = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(this.snsProfileImgUrls);
			JSONArray jsonArray = (JSONArray) jsonObject.opt(SNS_PROFILEIMG_URLS);
			for (int i = 0, size = jsonArray.length(); i < size; i++) {
				String snsProfileImgUrl = jsonArray.optString(i);
				if (snsProfileImgUrl != null && snsProfileImgUrl.trim().length() >= 2) 
					list.add(snsProfileImgUrl);
			}
		} catch (JSONException ne) {
			AZusLog.e(TAG, ne);
		}
		return list;
	}

	/**
	 * Clears the stored value first, so a null or empty list leaves the column null rather than
	 * holding an empty array. Empty strings are dropped: ["a.jpg", ""] is stored as
	 * {"SnsProfileImgUrls":["a.jpg"]}.
	 */
	public void setSnsProfileImgUrls(List<String> snsProfileImgUrls) {
		this.snsProfileImgUrls = null;
		JSONArray jsonArray = new JSONArray();
		if (snsProfileImgUrls == null || snsProfileImgUrls.size() <= 0) {
			return;
		}
		for (String snsProfileImgUrl: snsProfileImgUrls) {
			if (!TextUtils.isEmpty(snsProfileImgUrl)) jsonArray.put(snsProfileImgUrl);
		}
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SNS_PROFILEIMG_URLS, jsonArray);
			this.snsProfileImgUrls = jsonObject.toString();
		} catch (Exception ne) {
			AZusLog.e(TAG, ne);
		}
	}
	
	/**
	 * Stores the string as given with no validation; getSnsProfileImgUrls expects the same JSON
	 * object shape.
	 */
	public void setSnsProfileImgUrlsString(String snsProfileImgUrls) {
		this.snsProfileImgUrls = snsProfileImgUrls;
	}
	
	public boolean isSnsUsed() {
		return snsUsed;
	}

	public void setSnsUsed(boolean snsUsed) {
		this.snsUsed = snsUsed;
	}

	public boolean isStranger() {
		return isStranger;
	}

	public void setStranger(boolean isStranger) {
		this.isStranger = isStranger;
	}

	public String getRegionShort() {
		return regionShort;
	}

	public void setRegionShort(String regionShort) {
		this.regionShort = regionShort;
	}

	/**
	 * True when no contact is linked or its id is not positive.
	 */
	public boolean needHidePhone(){
		return getContactId() <= 0;
	}
}
