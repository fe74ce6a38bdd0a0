package com.braranor.cocovoice.activity.search.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.dao.model.ContactsModel;
import com.braranor.cocovoice.dao.model.UserModel;

/**
 * Search row for one user. types tells what matched: 2 the display name, 3 the alias (in a group,
 * the member's alias is shown with the nickname after it).
 */
public class SearchUserModel extends SearchModel {

	private int types;

	/**
	 * isHight is accepted for the callers' signature; every caller passes false.
	 */
	public SearchUserModel(UserModel user, int types, boolean isHight) {
		mUserInfoDB = user;
		this.types = types;
		if (user != null) {
			avatar = user.getAvatarPrevUrl();
		}
		setType(SearchModel.SEARCH_USER);
		setP2pChatType();
	}

	public SearchUserModel(ContactsModel contact, int types, boolean isHight) {
		this(UserHelper.getUserModel(contact.getUserId()), types, isHight);
	}

	public int getTypes() {
		return types;
	}

	/**
	 * Highlights the key in the display name; the second line shows the user's note, or the
	 * "+id" when the key matched the number.
	 */
	@Override
	public void setTitleHight(String key, TextView nameTv, TextView msgTv, Context mContext) {
		title = getDisplayName();
		setHight(key, nameTv, "", title, "");
		showNoteOrNumber(key, msgTv);
	}

	/**
	 * Group member variant: the name is the one the group shows (alias before nickname).
	 */
	public void setGroupMemberTitleHight(String key, TextView nameTv, TextView msgTv, Context mContext) {
		title = mUserInfoDB.getNotificationName(false);
		setHight(key, nameTv, "", title, "");
		showNoteOrNumber(key, msgTv);
	}

	private void showNoteOrNumber(String key, TextView msgTv) {
		String number = "+" + mUserInfoDB.getUserId();
		if (key != null && number.contains(key.trim().replace(" ", ""))) {
			message = number;
			msgTv.setVisibility(View.VISIBLE);
			setHight(key, msgTv, "", message, "");
		} else {
			message = mUserInfoDB.getDisPlayNote();
			msgTv.setVisibility(View.VISIBLE);
			msgTv.setText(message == null ? "" : message);
		}
	}
}
