/*
 * Immutable description of one message-list load, built only through its static factories, which
 * fix the load type and fill in just the fields that type uses. A page request carries a height in
 * index, a reversed page a limit, a cursor load a message id, and a message event one model or a
 * list. The request is handed to the loader and passed back to ChatActivityView.showMessages with
 * the result, so the flags set here decide how the list is refreshed.
 */
package com.braranor.cocovoice.activity.chat.control;

import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;

import java.util.List;

public final class ChatLoadRequest {
	
	/**
	 * Load-type codes are not contiguous or ordered by meaning, so compare them only by equality
	 * against these constants.
	 */
	public static final int LOAD_TYPE_PAGE = 1;
	public static final int LOAD_TYPE_CURSOR = 7;
	public static final int LOAD_TYPE_CURSOR_BEFORE = 8;
	public static final int LOAD_TYPE_REVERSED_PAGE = 10;
	public static final int LOAD_TYPE_OLDER_PAGE = 2;
	public static final int LOAD_TYPE_ADDED_MESSAGE = 3;
	public static final int LOAD_TYPE_UPDATED_MESSAGES = 9;
	public static final int LOAD_TYPE_REMOVED_MESSAGE = 4;
	public static final int LOAD_TYPE_PROGRESS_MESSAGE = 5;
	public static final int LOAD_TYPE_CLEAR = 6;
	public static final int LOAD_TYPE_REMOVED_MESSAGES = 20;
	
	private List<ChatMessageModel> messages;
	private ChatMessageModel message;
	
	/**
	 * Fields a factory does not set keep their defaults (0, false or null), so read a field only
	 * for the types that set it.
	 */
	private int type;
	private int index;	
	private int limit;
	private long targetId;
	private boolean refresh = false;
	private boolean fromCache = false;
	private boolean valid = false;	
	private boolean forced = false;

	private ChatLoadRequest(int type) {
		this.type = type;
	}
	
	private ChatLoadRequest(int type, ChatMessageModel message) {
		this.type = type;
		this.message = message;
	}
	
	private ChatLoadRequest(int type, List<ChatMessageModel> messages) {
		this.type = type;
		this.messages = messages;
	}

	/**
	 * An added message always refreshes. valid becomes true only for a non-null message from someone
	 * else; otherwise it stays false.
	 */
	public static ChatLoadRequest ofAddedMessage(ChatMessageModel message) {
		ChatLoadRequest request = new ChatLoadRequest(LOAD_TYPE_ADDED_MESSAGE, message);
		request.refresh = true;
		if(message != null) {
			request.valid = CallUtil.isMessageFromOthers(message);			
		}
		return request;
	}

	public static ChatLoadRequest ofRemovedMessage(ChatMessageModel message) {
		return new ChatLoadRequest(LOAD_TYPE_REMOVED_MESSAGE, message);
	}
	
	public static ChatLoadRequest ofProgressMessage(ChatMessageModel message) {
		return new ChatLoadRequest(LOAD_TYPE_PROGRESS_MESSAGE, message);
	}
	
	/**
	 * The needed height is stored in index, not in limit; getIndex returns it for this type.
	 */
	public static ChatLoadRequest ofPage(int neededHeight, boolean forced) {
		ChatLoadRequest request = new ChatLoadRequest(LOAD_TYPE_PAGE);
		request.index = neededHeight;
		request.refresh = true;
		request.forced = forced;
		return request;
	}
	
	/**
	 * Only the older-page load is marked as served from cache.
	 */
	public static ChatLoadRequest ofOlderPage() {
		ChatLoadRequest request = new ChatLoadRequest(LOAD_TYPE_OLDER_PAGE);
		request.fromCache = true;
		return request;
	}
	
	public static ChatLoadRequest ofClear() {
		return new ChatLoadRequest(LOAD_TYPE_CLEAR);
	}
	
	/**
	 * The cursor is kept in targetId and read back through getCursorId.
	 */
	public static ChatLoadRequest ofCursor(long cursor) {
		ChatLoadRequest request = new ChatLoadRequest(LOAD_TYPE_CURSOR);
		request.targetId = cursor;
		return request;
	}
	
	public static ChatLoadRequest ofCursorBefore(long cursor) {
		ChatLoadRequest request = new ChatLoadRequest(LOAD_TYPE_CURSOR_BEFORE);
		request.targetId = cursor;
		return request;
	}
	
	/**
	 * Both limit and index receive the same value, so code that reads either field sees the limit,
	 * for example 20 for a request made with 20.
	 */
	public static ChatLoadRequest ofPageReversed(int limit, boolean forced) {
		ChatLoadRequest request = new ChatLoadRequest(LOAD_TYPE_REVERSED_PAGE);
		request.limit = limit;
		request.index = limit;
		request.refresh = true;
		request.forced = forced;
		return request;
	}
	
	/**
	 * The list is stored as given, with no copy, so later changes by the caller show through
	 * getMessages.
	 */
	public static ChatLoadRequest ofUpdatedMessages(List<ChatMessageModel> cachedMessages) {
		return new ChatLoadRequest(LOAD_TYPE_UPDATED_MESSAGES, cachedMessages);
	}
	
	public static ChatLoadRequest ofRemovedMessages(List<ChatMessageModel> cachedMessages) {
		return new ChatLoadRequest(LOAD_TYPE_REMOVED_MESSAGES, cachedMessages);
	}

	public int getType() {
		return type;
	}

	public ChatMessageModel getMessage() {
		return message;
	}

	public List<ChatMessageModel> getMessages() {
		return messages;
	}
	
	public boolean isRefresh() {
		return refresh;
	}
	
	public boolean isFromCache() {
		return fromCache;
	}
	
	public long getCursorId() {
		return targetId;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	public int getLimit() {
		return limit;
	}
	
	public boolean isForced() {
		return forced;
	}
	
	public int getIndex() {
		return index;
	}
}
