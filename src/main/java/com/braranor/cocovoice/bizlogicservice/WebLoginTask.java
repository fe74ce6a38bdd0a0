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

	// ---- The names the callers use for the operations above.

	default void confirmLogin()
	{
		confirmWebLogin();
	}

	default void startLoginCheck()
	{
		checkWebLogin();
	}

	default void logoutWeb()
	{
		removeWebAuth();
	}
}
