package com.braranor.cocovoice.bizlogicservice;

/**
 * WebLoginHandler implements these. Each does nothing without a logged-in user and a web login
 * key.
 */
public interface WebLoginTask
{
	void confirmWebLogin();
	
	void checkWebLogin();
	
	void removeWebAuth();
}
