/*
 * A guide row of type -4 with no session model; its tell_friends view opens the share dialog with
 * an empty first argument and the "chats" tag.
 */
package com.braranor.cocovoice.activity.session.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.ShareHelper;

public class SessionGuideItem extends RecentBaseItemData{

	public SessionGuideItem(){
		super(-4);
	}

	@Override
	public SessionModel getSessionModel() {
		return null;
	}

	@Override
	public int getItemLayout() {
		return R.layout.list_session_guide;
	}

	@Override
	public View creatItemView(final Context context, ListItemViewHolder holder, int index, ViewGroup parent) {
		View convertView = super.creatItemView(context, holder, index, parent);
		// The view is stored in the holder first, so the holder.get on the next line finds it; the
		// context is captured as final for the click handler.
		holder.set(convertView, R.id.tell_friends);
		holder.get(R.id.tell_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.popTellFriendDialog(context, "", "chats");
			}
		});
		return convertView;
	}
}
