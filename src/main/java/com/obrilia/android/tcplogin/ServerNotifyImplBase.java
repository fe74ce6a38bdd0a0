package com.obrilia.android.tcplogin;

/**
 * Base of the objects that handle server pushes. A subclass marks its handlers with
 * RpcServerNotifyMethod and is registered with IMCallbackServiceImplBase.registerNotifyCallback.
 */
public class ServerNotifyImplBase {

	public ServerNotifyImplBase() {
	}
}
