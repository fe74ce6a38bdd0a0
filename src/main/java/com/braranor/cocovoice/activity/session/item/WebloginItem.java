/*
 * A web-login row of type 4 with no session model; tapping it opens the web-login fragment page
 * through SomaFragmentPageUtil.
 */
package com.braranor.cocovoice.activity.session.item;

import android.content.Context;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.dao.model.SessionModel;

public class WebloginItem extends RecentBaseItemData {

	public WebloginItem(int value) {
		// The constructor argument is ignored, so the row type is always 4.
		super(4);
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_item_session_weblogin;
	}

	@Override
	public void onItemClick(Context context) {
		SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_WEBHASLOGIN);
	}
}
