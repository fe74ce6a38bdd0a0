/*
 * Base type for chat animations, holding the command id set by each subclass constructor and a
 * shared table of string-array resource ids.
 */
package com.braranor.cocovoice.activity.chat.chatanim;

import com.braranor.baba.R;

/**
  * Comments:聊天动画实例基类
  * 具体的动画表现形式, 还是看子类
 */
public abstract class ChatAnim {
	/**
	 * Filled once by the static block at class load; not final, so callers can replace it.
	 */
	public static int[] CHAT_ANIM_KEY_GROUP;
	static {
		CHAT_ANIM_KEY_GROUP = new int[]{
				R.array.happy_birthday,
				R.array.happy_adha,
				R.array.new_year,
				R.array.happy_jumma,
				R.array.merry_xmas,
				R.array.love_u,
				R.array.miss_u,
				R.array.welcome_welcome,
				R.array.good_night,
				R.array.laugh_outloud,
				R.array.good_morning,
		};
	}

	// Chat上输入的指令
	protected int mId;

}
