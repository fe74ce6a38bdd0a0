/*
 * Single callback for a refresh request.
 */
package com.braranor.cocovoice.uiwidget;

public interface Refreshable {
	
	public void onRefresh();
	
}
