/*
 * Section header row in the game center list, typed TYPE_TITLE_DATA, using the game title layout.
 */
package com.braranor.cocovoice.activity.gamecenter;

import com.braranor.baba.R;

public class GameTitleItemData extends GameCenterBean{

	public GameTitleItemData() {
		type = GameCenterBean.TYPE_TITLE_DATA;
	}
	
	@Override
	public int getItemLayout() {
		return R.layout.list_item_game_title;
	}
}
