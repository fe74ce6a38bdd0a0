/*
 * Shared keys and codes for search: a finish action, extra keys, numeric search type codes, a
 * result code and count limits. The type codes run from 0 to 5, and the server public account type
 * uses 21.
 */
package com.braranor.cocovoice.activity.search;

public class SearchConstants {
	public static final String ACTION_SEARCH_FINISH = "action_search_finish";
	public static final int TYPE_ALL = 0;
	public static final int TYPE_CONTACTS = 1;
	public static final int TYPE_CHATS = 2;
	public static final int TYPE_CALLS = 3;
	public static final int TYPE_FAV_GROUPS = 4;
	public static final int TYPE_PUB_ACCOUNT = 5;
	public static final int TYPE_SRV_PUB_ACCOUNT = 21;
	public static final String SEARCH_KEY = "search_key";
	public static final String SEARCH_MSG = "search_msg";
	public static final int SEARCH_OK = 1001;
	public static final int MAX_ITEM_COUNT = 3;
	public static final int LOCAL_LIMIT_TYPE = 20;

//	Search result key
	public static final String KEY_SEARCH_RESULT = "key_search_result";
	public static final String KEY_SEARCH_TYPE = "key_search_type";
	public static final String KEY_SEARCH_KEYWORD = "key_search_keyword";
}
