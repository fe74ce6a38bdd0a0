/*
 * Declares an item with a row id that can carry out its own resend work.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface Resendable
{
	
	public long getRowid();
	
	public void doResendWork();
	

}
