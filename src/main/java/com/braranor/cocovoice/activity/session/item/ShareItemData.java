/*
 * A share row of type -3 with no session model, where tapping the whole row opens the same
 * tell-friends dialog with an empty first argument and the "chats" tag.
 */
package com.braranor.cocovoice.activity.session.item;

import android.content.Context;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.utils.ShareHelper;

public class ShareItemData extends RecentBaseItemData {
	public ShareItemData() {
		super(-3);
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_session_share;
	}

	@Override
	public void onItemClick(Context context) {
		ShareHelper.popTellFriendDialog(context, "", "chats");
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
