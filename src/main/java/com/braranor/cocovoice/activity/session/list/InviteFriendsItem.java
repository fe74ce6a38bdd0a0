/*
 * Guide row of type -5 whose tell-friends button starts the invite share, passing an empty string
 * and "chats".
 */
package com.braranor.cocovoice.activity.session.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.InviteShareHelper;

public class InviteFriendsItem extends SessionItemBase {
	
	public InviteFriendsItem() {
		super(-5);
	}
	
	@Override
	public View createView(Context context, ViewCache viewCache, int position,
			ViewGroup parent) {
		View view = super.createView(context, viewCache, position, parent);
		
		viewCache.setViewFor(view, R.id.tell_friends);
		// The listener is attached once in createView, not in bindView. It captures the context
		// given to createView, so the share starts from that context even after the row is
		// rebound.
		viewCache.getView2(R.id.tell_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				InviteShareHelper.shareInvite(context, "", "chats");
				
			}});
		
		return view;
	}

	@Override
	public int getLayoutId() {
		return R.layout.list_session_guide;
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}
}
