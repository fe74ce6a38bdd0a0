/*
 * Reports the result of a GIF search as a local broadcast. The return code, the query text and
 * whether the request was a load-more page travel as extras under the keys defined here, and
 * receivers must filter on the same action string to get them.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.content.Intent;

import com.braranor.cocovoice.utils.CocoLocalBroadcastUtil;

public class GifBroadcastUtil {
    public static String ACTION_GIF_QUERY_RESULT = "ACTION_GIF_QUERY_RESULT";
    public static String EXTRA_RETURN_CODE = "EXTRA_RETURN_CODE";
    public static String EXTRA_QUERY = "EXTRA_QUERY";
    public static String EXTRA_IS_LOAD_MORE = "EXTRA_IS_LOAD_MORE";

    public static void sendGifQueryResult(int ret, String query, boolean isLoadMore) {
        Intent intent = new Intent(ACTION_GIF_QUERY_RESULT);
        intent.putExtra(EXTRA_RETURN_CODE, ret);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_IS_LOAD_MORE, isLoadMore);
        CocoLocalBroadcastUtil.sendLocalBroadcast(intent);
    }
}
