/*
 * Base for greeting entries: it holds the type field that each subclass constructor sets, and a
 * shared table of string-array resources, one per greeting kind.
 */
package com.braranor.cocovoice.activity.chat.greeting;

import com.braranor.baba.R;

public abstract class GreetingBase {

	protected int type;

	public static int[] greetingResIds = new int[] {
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
															R.array.good_morning				
														};
}
