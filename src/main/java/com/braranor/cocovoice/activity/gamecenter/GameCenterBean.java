/*
 * Abstract base for game center list rows, whose type field tells game rows and title rows apart.
 */
package com.braranor.cocovoice.activity.gamecenter;

import com.braranor.cocovoice.activity.itemdata.BaseListItemData;

public abstract class GameCenterBean extends BaseListItemData {
	public static final int TYPE_GAME_DATA = 1;
	public static final int TYPE_TITLE_DATA = 2;
	public static final int TYPE_JOIN_DATA = 3;

	protected int type;
}
