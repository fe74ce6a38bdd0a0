/*
 * Sends the local broadcast for a GIF search result; GifManager calls it with 0 after saving a
 * page, or with the server or transport error code. Listeners match on gifQueryAction and read
 * these extra keys.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.content.Intent;

import com.braranor.cocovoice.utils.LocalBroadcastHelper;

public class GifQueryBroadcast {

	public static String gifQueryAction 	= "ACTION_GIF_QUERY_RESULT";
	public static String extraReturnCode 	= "EXTRA_RETURN_CODE";
	public static String extraQuery 		= "EXTRA_QUERY";
	public static String extraIsLoadMore 	= "EXTRA_IS_LOAD_MORE";
	
	public static void broadcastQueryResult(int returnCode, String keyword, boolean isLoadMore) {
		Intent query = new Intent(gifQueryAction);
		query.putExtra(extraReturnCode, returnCode);
		query.putExtra(extraQuery, keyword);
		query.putExtra(extraIsLoadMore, isLoadMore);
		LocalBroadcastHelper.sendLocalBroadcast(query);
	}
}
