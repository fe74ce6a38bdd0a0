/*
 * Gives each callback method declared here an empty body, so subclasses override only the
 * responses they care about while progress and sent events are ignored.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import com.obrilia.android.tcplogin.IMAsyncCallbackBase;

public abstract class EmptyAsyncCallback implements IMAsyncCallbackBase 
{

	@Override
	public void onSending(long total, long current)
	{
		
	}

	@Override
	public void onSent()
	{
		
	}

	@Override
	public void onReceiving(long total, long current)
	{
		
	}

	@Override
	public void ResponseSuccess(String url, byte[] header, byte[] body)
	{
		
	}

	@Override
	public void ResponseFail(int errorCode, String errorDesc, String netDescription, byte[] body)
	{
		
	}

}
