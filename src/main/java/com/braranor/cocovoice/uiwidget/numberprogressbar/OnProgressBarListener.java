package com.braranor.cocovoice.uiwidget.numberprogressbar;

/**
 * Gives raw values only, so any ratio is up to the listener. For example, 30 of 120 is 25%.
 */
public interface OnProgressBarListener {

	/**
	 * 进度的监听
	 * 
	 * @param current
	 * @param max
	 */
	public void onProgressChange(int current, int max);
}
