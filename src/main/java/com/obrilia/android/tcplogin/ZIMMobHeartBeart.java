package com.obrilia.android.tcplogin;

/**
 * The heartbeat packet: a bare header of command type EMsgCmdType_HeartBeat with no body. The
 * client sends one every health period; the server answers with one.
 */
public class ZIMMobHeartBeart extends RpcProtHead {

	public ZIMMobHeartBeart() {
		setCmdtype(RpcJMsgNode.EMsgCmdType_HeartBeat);
	}
}
