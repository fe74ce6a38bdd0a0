/*
 * Greeting entry that pairs a type with an index number, both set at construction.
 */
package com.braranor.cocovoice.activity.chat.greeting;

public class GreetingItem extends GreetingBase {

	private int index;
	
	public GreetingItem(int type, int index) {
		this.type = type;
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
}
