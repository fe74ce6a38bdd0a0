/*
 * Base type for search result rows. Each row holds one of several backing records, a search type,
 * a chat type, and plain title, message and avatar fields that subclasses fill. The shared getters
 * take the first non-null backing record in a fixed order. Subclasses implement setTitleHight to
 * render themselves, usually through setHight, which puts highlighted text between a prefix and a
 * suffix.
 */
package com.braranor.cocovoice.activity.search.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.braranor.cocovoice.activity.friendandcontact.LocalContactModel;
import com.braranor.cocovoice.activity.search.SearchUtil;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.PinyinUtil2;

import java.io.Serializable;

public abstract class SearchModel implements Serializable, Comparable<SearchModel> {
	/**
	 * These are the values stored by setType; 1 has no constant here.
	 */
	public static final int SEARCH_USER = 0;
	public static final int SEARCH_GROUP = 2;
	public static final int SEARCH_MESSAGE = 3;
	public static final int SEARCH_SESSION = 4;
	public static final int SEARCH_PUBLICACCOUNT_LOCAL = 5;
	public static final int SEARCH_PUBLICACCOUNT_FROMSERVER = 6;

	private static String TAG = SearchModel.class.getSimpleName();

	private int searchType;
	/**
	 * Set only through the protected setters to 0 (one-to-one chat), 1 (group) or 2 (public
	 * account); it stays 0 if none is called.
	 */
	private int chatType;

	protected UserModel mUserInfoDB;
	protected LocalContactModel mLocalContactsModel;
	protected GroupModel mGroupModel;
	protected PublicAccountModel publicAccountModel;
	protected SessionModel mSessionModel;


	public int getType() {
		return searchType;
	}

	public void setType(int type) {
		this.searchType = type;
		
	}
	protected void setP2pChatType(){
	   chatType = 0;
	}
	
	protected void setPublicAccountType(){
	   chatType = 2;
	}
	
	protected void setGroupChatType(){
		   chatType = 1;
		}
	
	public int getChatType() {
		return chatType;
	}

	public UserModel getmUserInfoDB() {
		return mUserInfoDB;
	}

	public LocalContactModel getmLocalContactsModel() {
		return mLocalContactsModel;
	}

	public GroupModel getGroupModel() {
		return mGroupModel;
	}

	public PublicAccountModel getPublicAccountModel() {
		return publicAccountModel;
	}

	protected String avatar;
	protected String title;
	protected String message;

	public String getDisplayMessage() {
		return message;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDisplayName() {
		// Checks the user, then the group, then the public account, and returns null when none is
		// set; the session record is not consulted.
		return mUserInfoDB != null ? mUserInfoDB.getDisplayName() : mGroupModel != null ? mGroupModel.getDisplayName()
				: publicAccountModel != null ? publicAccountModel.getName() : null;
	}

	public String getSessionId() {
		// Unlike the name and avatar getters, this also falls back to the session record, between
		// the group and the public account.
		return mUserInfoDB != null ? String.valueOf(mUserInfoDB.getUserId()) : mGroupModel != null ? String
				.valueOf(mGroupModel.getId())
				: mSessionModel != null ? String.valueOf(mSessionModel.getSessionId())
						: publicAccountModel != null ? String.valueOf(publicAccountModel.getPid()) : null;
	}

	public long getSessionValue() {
		// Skips the session record and returns -1 when no user, group or public account is set.
		return mUserInfoDB != null ? mUserInfoDB.getUserId() : mGroupModel != null ? mGroupModel.getId()
				: publicAccountModel != null ? publicAccountModel.getPid() : -1;
	}

	public String getAvatarUrl() {
		return mUserInfoDB != null ? mUserInfoDB.getAvatarPrevUrl() : mGroupModel != null ? mGroupModel
				.getGroupAvatar() : publicAccountModel != null ? publicAccountModel.getPreAvatar() : null;
	}

	@Override
	public String toString() {
		return "SearchModel [type=" + searchType + ", avatar=" + avatar + ", title=" + title + ", message=" + message
				+ ", mUserInfoDB=" + mUserInfoDB + "]";
	}

	public abstract void setTitleHight(String key, TextView nameTv, TextView msgText, Context mContext);

	/**
	 * Does nothing if the view or any of the three strings is null. With st0 "", st "Bob" and st1
	 * "", the view shows the highlighted form of "Bob".
	 */
	public static void setHight(String key, TextView mTextView, String st0, String st, String st1) {
		if (mTextView == null || st == null || st1 == null || st0 == null)
			return;
		SpannableStringBuilder builder = new SpannableStringBuilder(st0);
		builder.append(SearchUtil.getHightStringBuilder(key, mTextView, st));
		builder.append(st1);
		mTextView.setText(builder);
	}

	/**
	 * Default does nothing; SearchMsgModel overrides it to show a message time.
	 */
	public void setMsgTime(TextView tv) {
	};

	@Override
	public int compareTo(SearchModel another) {
		// Orders by display name in descending order because of the negation; some subclasses
		// override this ordering.
		return -HelperFunc.compareString(getDisplayName(), another.getDisplayName());
	}

	public String getNameAlpha() {
		// Gives a letter key for sorting by converting the display name from hanzi to pinyin.
		return PinyinUtil2.hanziToPinyin(getDisplayName());
	}

}
