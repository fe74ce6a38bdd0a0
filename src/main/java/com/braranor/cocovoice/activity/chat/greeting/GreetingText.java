/*
 * Greeting entry that holds a type, a count and main and sub text. Both texts are converted by
 * ChatAnimController.toLottiePath when the object is built.
 */
package com.braranor.cocovoice.activity.chat.greeting;

import com.braranor.cocovoice.activity.chat.ChatAnimController;

public class GreetingText extends GreetingBase {

	private String text;
	private String subText;
	private int count;
	
	public GreetingText(int type, int count, String text) {
		this(type, count, text, null);
	}
	
	public GreetingText(int type, int count, String text, String subText) {
		this.type = type;
		this.count = count;
		this.text = ChatAnimController.toLottiePath(text);
		// A null sub text is left null, not converted, so callers must check getSubText for null.
		if(subText != null) {
			this.subText = ChatAnimController.toLottiePath(subText);
		}
	}
	
	public String getText() {
		return text;
	}
	
	public String getSubText() {
		return subText;
	}

	public int getCount() {
		return count;
	}
}
