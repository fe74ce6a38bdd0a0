/*
 * Represents a public account hit. The name is shown highlighted and the description is stored in
 * the message view but hidden. Ordering is by the account's sort letters.
 */
package com.braranor.cocovoice.activity.search.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.utils.HelperFunc;

public class SearchPublicAccountModel extends SearchModel {

	public static final int NAME = 0;

	/**
	 * Sets nothing, so a subclass must fill the fields and types itself.
	 */
	public SearchPublicAccountModel() {
		
	}

	public SearchPublicAccountModel(PublicAccountModel pubAccount) {
		if (pubAccount == null) {
			return;
		}
		publicAccountModel = pubAccount;
		avatar = pubAccount.getPreAvatar();
		setType(SEARCH_PUBLICACCOUNT_LOCAL);
		setPublicAccountType();
	}

	@Override
	public String getDisplayName() {
		return publicAccountModel != null ? publicAccountModel.getName() : "";
	}

	public String getDescribe() {
		return publicAccountModel != null ? publicAccountModel.getDescribe() : "";
	}

	public String getSortKey() {
		// Unlike getDisplayName, this has no null check, so it needs a backing public account.
		return publicAccountModel.getSortAlpha();
	}

	@Override
	public int compareTo(SearchModel another) {
		// Sorts ascending by sort key, unlike the descending base order. The cast means only
		// public account models can be compared; any other kind throws ClassCastException.
		return HelperFunc.compareString(getSortKey(), ((SearchPublicAccountModel) another).getSortKey());
	}

	@Override
	public void setTitleHight(String key, TextView nameTv, TextView msgTv, Context mContext) {
		title = getDisplayName();
		setHight(key, nameTv, "", title, "");
		// The description is still written into the hidden view, so a subclass that shows the view
		// again displays it.
		msgTv.setVisibility(View.GONE);
		message = getDescribe();
		setHight(key, msgTv, "", message, "");
	}

}
