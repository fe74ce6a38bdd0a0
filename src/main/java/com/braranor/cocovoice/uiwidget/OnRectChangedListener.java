/*
 * Callback that receives a rectangle's new position and size.
 */
package com.braranor.cocovoice.uiwidget;

public interface OnRectChangedListener {
	public void onRectChanged(int x, int y, int width, int height);
}
