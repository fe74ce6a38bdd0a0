/*
 * Callbacks that act on a contact entry: call or text a number, or send an email.
 */
package com.braranor.cocovoice.activity.friends;

public interface PhoneItemClick {
	public void call(String number);

	public void sendMessage(String number);
	
	public void sendEmail(String email);
	
}
