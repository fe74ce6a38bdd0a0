package com.obrilia.android.tcplogin;

/**
 * Result of one asynchronous RPC call. ResponseSuccess gets the method, the request bytes and the
 * response bytes; ResponseFail gets the error code (the server's ret, or a negative transport code
 * of MobRpcJNet), its description, the method and the request bytes.
 */
public interface IMAsyncCallbackBase {

	void ResponseSuccess(String method, byte[] reqParam, byte[] rspParam);

	void ResponseFail(int errorcode, String errstr, String method, byte[] reqParam);

	void onSending(long total, long current);

	void onSent();

	void onReceiving(long total, long current);
}
