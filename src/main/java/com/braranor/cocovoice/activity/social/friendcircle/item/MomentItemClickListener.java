/*
 * Callback with no arguments that SelfMomentItem fires when its picture or web-link block is
 * tapped.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

public interface MomentItemClickListener {
	public void onItemClick();
}
