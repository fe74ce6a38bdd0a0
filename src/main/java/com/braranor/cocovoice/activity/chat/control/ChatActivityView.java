package com.braranor.cocovoice.activity.chat.control;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.chat.KeywordEffectMatcher;
import com.braranor.cocovoice.activity.listitem.ListItem;

import java.util.List;

/**
 * Screen side of the chat, driven by the controller. It also receives keyword-match callbacks.
 */
public interface ChatActivityView extends KeywordEffectMatcher.OnKeywordMatchListener{
	
	Activity getActivity();
	void commitHost();
	void setTitleRes(int res);	
	void startActivityForResult(Intent intent, int requestCode);
	void startInContainer(BaseFragment3 fragment, Intent intent, boolean callBack, boolean clearTop);
	
	void setTitle(String title);
	
	/**
	 * Receives the request that produced the items together with them.
	 */
	void showMessages(List<ListItem> data, ChatLoadRequest request);
	
	void setRefreshing(boolean refreshing);
	
	void showEmptyView();
	
	void hideEmptyView();
	
	void showKeyboardPanel();
	
	void hideKeyboardPanel();
	
	AdapterView getListView();
	
	void refreshList();
	
	void highlightMessage(long messageId);
	
	void setInputEnabled(boolean enabled);
	
	void setPageIndex(int index);
	
	void setMenuItem(int menuItem);
}
