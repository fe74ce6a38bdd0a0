/*
 * Row of type 4 that opens MainTabNavigator target 35 from onAttach and shows the
 * list_item_session_weblogin layout with no session.
 */
package com.braranor.cocovoice.activity.session.list;

import android.content.Context;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.dao.model.SessionModel;

public class WebLoginItem extends SessionItemBase {

	public WebLoginItem(int index) {
		super(4);
	}

	@Override
	public void onAttach(Context context) {
		MainTabNavigator.open(context, 35);
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_item_session_weblogin;
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
