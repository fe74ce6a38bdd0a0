/*
 * One callback with no arguments and no result, for implementers to be notified through.
 */
package com.braranor.cocovoice.uiwidget;

public interface PreImeCallBack {
	public void preImeCallBack();
}
