/*
 * A start/stop proxy that makes asynchronous method calls with byte payloads, a timeout and a
 * callback.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.obrilia.android.tcplogin.IMAsyncCallbackBase;

public interface UDPProxyService {

	public void start();

	public void stop();

	public void asyncCall(String method, byte[] reqParam, int timeOut, IMAsyncCallbackBase cb);
}
