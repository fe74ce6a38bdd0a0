/*
 * Declares how Resendable items are added and removed, by object or by row id, with separate post
 * variants and a full clear.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface ResendService
{
	
	void addResendable(Resendable resendable);
	
	void removeResendable(Resendable resendable);
	
	void addResendablePost(Resendable resendable);
	
	void removeResendablePost(Resendable resendable);
	
	void removeResendable(long rowid);
	
	void clearAll();

}
