/*
 * Reports whether a string holds emoji, judged by a positive result from EmojiFactory.formatText2.
 */
package com.braranor.cocovoice.utils;

import android.text.SpannableStringBuilder;

import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class EmojiUtil {
	
	public static boolean hasEmoji(String str){
		return EmojiFactory.formatText2(new SpannableStringBuilder(str))>0;
	}

}
