/*
 * Describes one request to change the chat message list: an action code plus the data and scroll
 * hints that action needs. The constructors are private, so instances come only from the static
 * factory methods. Each factory sets the action and the fields relevant to it and leaves the rest
 * at their defaults. No setters exist, so the getters expose values fixed at creation.
 */
package com.braranor.cocovoice.activity.chat.control;

import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.List;

public final class GetDataTask {
	/**
	 * Codes run from 1 to 10, plus 20 for batch delete; the code for ACTION_UPDATEPROGRESS and the
	 * others not built by any factory here are never set by this class.
	 */
	public static final int ACTION_LAODRECENT = 1;
	public static final int ACTION_LOAD_PRE_MORE = 2;
	public static final int ACTION_ADD = 3;
	public static final int ACTION_DELETE = 4;
	public static final int ACTION_UPDATEPROGRESS = 5;
	public static final int ACTION_CLEAR = 6;
	public static final int ACTION_FROMSERACH = 7;
	public static final int ACTION_LOAD_REPLYROW = 8;
	public static final int ACTINO_BATCH_UPDATE = 9;
	public static final int ACTION_LOAD_UNREADBYCOUNT = 10;
	public static final int ACTION_BATCH_DELETE = 20;

	private int action;
	private ChatMessageModel actionMessage;
	private List<ChatMessageModel> actionMessageList;

	private boolean scrollToBottom = false;
	private boolean keepCurrentPosition = false;
	/**
	 * Message row to locate, shared by the from-search and reply-row actions; 0 for every other
	 * action.
	 */
	private long searchRow;
	/**
	 * True when the added message was received rather than sent; only createAddTask sets it.
	 */
	private boolean revReason = false;
	private int loadCount;
	private int unreadCount;
	private boolean checkLastMsgAnimation = false;

	private GetDataTask(int action) {
		this.action = action;
	}

	private GetDataTask(int action, ChatMessageModel msg) {
		this.action = action;
		this.actionMessage = msg;
	}

	private GetDataTask(int action, List<ChatMessageModel> msgs) {
		this.action = action;
		this.actionMessageList = msgs;
	}

	/**
	 * Adding a message always asks to scroll to the bottom. A null message is accepted and leaves
	 * revReason false.
	 */
	public static GetDataTask createAddTask(ChatMessageModel msg) {
		GetDataTask result = new GetDataTask(ACTION_ADD, msg);
		result.scrollToBottom = true;
		if (msg != null) {
			result.revReason = ChatUtil.isRecvMessage(msg);
		}
		return result;
	}

	public static GetDataTask createDelTask(ChatMessageModel msg) {
		return new GetDataTask(ACTION_DELETE, msg);
	}

	public static GetDataTask createUpdateProgressTask(ChatMessageModel msg) {
		return new GetDataTask(ACTION_UPDATEPROGRESS, msg);
	}

	/**
	 * Scrolls to the bottom and carries the unread count; loadCount stays 0.
	 */
	public static GetDataTask createLoadRecentTask(int unreadCount, boolean checkMsgAnimation) {
		GetDataTask result = new GetDataTask(ACTION_LAODRECENT);
		result.unreadCount = unreadCount;
		result.scrollToBottom = true;
		result.checkLastMsgAnimation = checkMsgAnimation;
		return result;
	}

	/**
	 * Loading older messages keeps the current position instead of scrolling.
	 */
	public static GetDataTask createLoadPreMoreTask() {
		GetDataTask result = new GetDataTask(ACTION_LOAD_PRE_MORE);
		result.keepCurrentPosition = true;
		return result;
	}

	public static GetDataTask createClearTask() {
		return new GetDataTask(ACTION_CLEAR);
	}

	public static GetDataTask createFromSearchTask(long messageId) {
		GetDataTask result = new GetDataTask(ACTION_FROMSERACH);
		result.searchRow = messageId;
		return result;
	}

	public static GetDataTask createLoadReplyRowTask(long keyRow) {
		GetDataTask result = new GetDataTask(ACTION_LOAD_REPLYROW);
		result.searchRow = keyRow;
		return result;
	}

	/**
	 * The count fills both fields, so count 30 gives loadCount 30 and unreadCount 30, and the list
	 * is scrolled to the bottom.
	 */
	public static GetDataTask createLoadUnreadTaskByCount(int count, boolean checkMsgAnimation) {
		GetDataTask result = new GetDataTask(ACTION_LOAD_UNREADBYCOUNT);
		result.loadCount = count;
		result.unreadCount = count;
		result.scrollToBottom = true;
		result.checkLastMsgAnimation = checkMsgAnimation;
		return result;
	}

	public static GetDataTask createBatchUpdateTask(List<ChatMessageModel> msgs) {
		return new GetDataTask(ACTINO_BATCH_UPDATE, msgs);
	}

	public static GetDataTask createBatchDeleteTask(List<ChatMessageModel> msgs) {
		return new GetDataTask(ACTION_BATCH_DELETE, msgs);
	}

	/**
	 * @return the action
	 */
	public int getAction() {
		return action;
	}

	/**
	 * @return the actionMessage
	 */
	public ChatMessageModel getActionMessage() {
		return actionMessage;
	}

	public List<ChatMessageModel> getActionMessageList() {
		return actionMessageList;
	}

	/**
	 * @return the scrollToBottom
	 */
	public boolean scrollToBottom() {
		return scrollToBottom;
	}

	/**
	 * @return the keepCurrentPosition
	 */
	public boolean keepCurrentPosition() {
		return keepCurrentPosition;
	}

	/**
	 * @return the searchRow
	 */
	public long getSearchRow() {
		return searchRow;
	}

	public boolean isRevReason() {
		return revReason;
	}

	public int getLoadCount() {
		return loadCount;
	}

	public boolean isCheckLastMsgAnimation() {
		return checkLastMsgAnimation;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

}
