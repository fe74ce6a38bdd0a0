/*
 * Contract a chat controller uses to drive the chat screen. Loaded messages arrive through
 * showMessages along with the ChatLoadRequest that produced them, so the screen can react to each
 * load type. The rest toggles loading and refresh indicators, updates the title, avatar, chat and
 * reply bars, and reaches the host Activity to launch screens; keyword-match events come in
 * through the inherited listener.
 */
package com.braranor.cocovoice.activity.chat.control;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.chat.KeywordEffectMatcher;
import com.braranor.cocovoice.activity.listitem.ListItem;

import java.util.List;

public interface ChatActivityView extends KeywordEffectMatcher.OnKeywordMatchListener{
	
	Activity getActivity();
	void commitHost();
	void postScrollTo(int index);	
	void startActivityForResult(Intent intent, int requestCode);
	void startInContainer(BaseFragment3 fragment, Intent intent, boolean callBack, boolean clearTop);
	
	void updateTitle(String title);
	
	/**
	 * The request is passed along with the data so the screen can tell a page load, a single added
	 * message or a clear apart, using its type, index and refresh flags.
	 */
	void showMessages(List<ListItem> data, ChatLoadRequest request);
	
	void postRefreshListView(boolean refreshing);
	
	void updateAvatar();
	
	void updateTitleBar();
	
	void updateChatBar();
	
	void onReplyMsgMissed();
	
	AdapterView getListView();
	
	void hideLoading();
	
	void dealAvatarAtEvent(long userId);
	
	void updateReplyMsgBar(boolean showIme);
	
	void selectReplyPos(int index);
	
	void updateSelectedCount(int count);
}
