/*
 * Holds per-user mention state: a uid fixed at construction, two deletion flags, and a start and
 * end position for drafts. Its members are plain accessors with no checks between them.
 */
package com.braranor.cocovoice.activity.chat.mention;

public class SpanMarkAtUser extends SpanMark {

	private boolean spanToBeDeleted = false;
	private boolean nameToBeDeleted = false;
	/**
	 * Both draft positions stay -1 until set; no ordering between start and end is enforced here.
	 */
	private int startForDraft = -1;
	private int endForDraft = -1;
	private long uid;
	
	public SpanMarkAtUser(long uid) {
		this.uid = uid;
	}
	
	public void setSpanToBeDeleted(boolean isToBeDeleted) {
		spanToBeDeleted = isToBeDeleted;
	}

	public boolean isSpanToBeDeleted() {
		return spanToBeDeleted;
	}

	public void setNameToBeDeleted(boolean isToBeDeleted) {
		nameToBeDeleted = isToBeDeleted;
	}

	public boolean isNameToBeDeleted() {
		return nameToBeDeleted;
	}

	public long getUid() {
		return uid;
	}

	public void setStartForDraft(int start) {
		startForDraft = start;
	}

	public int getStartForDraft() {
		return startForDraft;
	}

	public void setEndForDraft(int end) {
		endForDraft = end;
	}

	public int getEndForDraft() {
		return endForDraft;
	}
}
