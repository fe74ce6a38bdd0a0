/*
 * Row of type -4 that uses the share layout. Its onAttach starts the invite share with an empty
 * string and "chats", the same call the invite guide button makes.
 */
package com.braranor.cocovoice.activity.session.list;

import android.content.Context;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.utils.InviteShareHelper;

public class ShareItem extends SessionItemBase {
	
	public ShareItem() {
		super(-4);
	}

	@Override
	public void onAttach(Context context) {
		
		InviteShareHelper.shareInvite(context, "", "chats");
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_session_share;
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
