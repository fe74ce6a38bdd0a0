package com.braranor.cocovoice.activity.social.friendcircle.item;

/**
 * Self Moment Item Click Callback
 * 
 */
public interface SelfMomentClickCallback {

	/**
	 * called when item clicked
	 */
	void onClick();

}
