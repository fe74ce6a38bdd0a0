/*
 * Sends a local broadcast reporting the outcome of a game search, carrying the return code, the
 * keyword and whether it was a load-more page. Receivers must read the extras with these same key
 * strings.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.content.Intent;

import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public final class GameQueryBroadcast {
	
	public static String gameQueryAction 	= "ACTION_GAME_QUERY_RESULT";
	public static String extraReturnCode 	= "EXTRA_RETURN_CODE";
	public static String extraQuery 		= "EXTRA_QUERY";
	public static String extraIsLoadMore 	= "EXTRA_IS_LOAD_MORE";
	
	public static void broadcastQueryResult(int returnCode, String keyword, boolean isLoadMore) {
		Intent query = new Intent(gameQueryAction);
		query.putExtra(extraReturnCode, returnCode);
		query.putExtra(extraQuery, keyword);
		query.putExtra(extraIsLoadMore, isLoadMore);
		LocalBroadcastHelper.sendLocalBroadcast(query);
	}
}
