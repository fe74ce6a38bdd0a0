/*
 * Maps two reserved negative ids to built-in mention entries for GIF search and games; any other
 * id yields null, so callers must check for null.
 */
package com.braranor.cocovoice.activity.chat.mention;

import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;

public class ChatSpecialEntries {

	public static MentionEntry getSpecialEntry(long id)
	{
		if (id == -1001L) {
			return new MentionEntry(-1001L, "", AppUtils.getString(R.string.baba_chats_giphygifsrh), "@gif",
					"gif", R.drawable.ic_giphy_chatting);
		}
		else if(id == -1002L) {
			return new MentionEntry(-1002L, "", AppUtils.getString(R.string.baba_games), "@game",
					"game", R.drawable.pic_game);
		}
		
		return null;
	}
	
}
