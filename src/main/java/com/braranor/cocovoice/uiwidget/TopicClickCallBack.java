/*
 * Callback that a topic list hands to its rows so clicks and long clicks reach the owner. Integer
 * codes 0 to 6 name the clicked element and travel as the type argument of onClick. The owner also
 * supplies a Context and the list adapter.
 */
package com.braranor.cocovoice.uiwidget;

import android.content.Context;

import com.braranor.cocovoice.adapter.CustomListViewAdapter;

public interface TopicClickCallBack {
	public final static  int TYPE_TOPIC_TEXT = 0;
	public final static int TYPE_TOPIC_PIC = 1;
	public final static  int TYPE_COMMENT_TEXT = 2;
	public final static  int TYPE_MORE_BTN = 3;
	public final static  int TYPE_COMMENT_BTN = 4;
	public final static  int TYPE_LIKE_BTN = 5;
	public final static int TYPE_DELETE_TOPIC = 6;
	/**
	 * type is one of the TYPE_ constants declared above.
	 */
	public abstract void onClick(long toUid, long replyId, int verb, int type, long orderId);
	public abstract Context getCallbackContext();
	public abstract void onLongClick(int position, String content);
	public abstract void onLongClick(int position, String content, long orderId, long toUid, long cmtId, long replyId);
	public abstract CustomListViewAdapter getAdapter();
}
