/*
 * Holds mutable state for a mention marker: an index, two bot flags and a user query; reset() puts
 * every field back to its initial value so one instance can be reused.
 */
package com.braranor.cocovoice.activity.chat.mention;

public class SpanMarkAtFlag extends SpanMark {
	
	/**
	 * -1 means no index is set; reset() restores it.
	 */
	private int index = -1;
	private boolean inBot = false;
	private boolean enableBot = false;
	
	private String userQuery;
	
	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setEnableBot(boolean isEnable) {
		enableBot = isEnable;
	}
	
	public boolean isEnableBot() {
		return enableBot;
	}
	
	public void setInBot(boolean isInBot) {
		inBot = isInBot;
	}
	
	public boolean isInBot() {
		return inBot;
	}
	
	public void reset() {
		index = -1;
		inBot = false;
		enableBot = false;
		userQuery= null;
	}
	
	public void setUserQuery(String query) {
		userQuery = query;
	}
	
	public String getUserQuery() {
		return userQuery;
	}
}
