/*
 * Declares the web session sync; syncSessions just forwards to syncWebSessions.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface WebSessionTask
{
	void syncWebSessions();

	default void syncSessions()
	{
		syncWebSessions();
	}
}
