package com.braranor.cocovoice.activity.chat.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.control.ChatView;
import com.braranor.cocovoice.activity.listitem.WrapperListItem;
import com.braranor.cocovoice.uiwidget.ViewCache;

/**
 * List row whose only effect is opening the member list.
 */
public class MoreItem extends WrapperListItem {
	private ChatView chatView;

	public MoreItem(ChatView chatView) {
		this.chatView = chatView;
	}

	@Override
	public void bindView(ViewCache holder, int groupRank, View cView,
			ViewGroup parent) {
	}

	@Override
	public View createView(Context context, ViewCache holder, int groupRank,
			ViewGroup parent) {
		// Creating the view, not binding it, calls doLoadPreMore. It runs each time a view is
		// created, and it is skipped when chatView is null.
		View cView = super.createView(context, holder, groupRank, parent);
		if (chatView != null) {
			chatView.doLoadPreMore();
		}
		return cView;
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.list_item_chat_more;
	}

}
