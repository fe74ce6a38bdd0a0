package com.obrilia.android.tcplogin;

/**
 * One message of the socket protocol: a request or logout on its way out, or a response, push,
 * login reply or kick that came in. ANetImpl.postMsg turns an outgoing node into a frame; the
 * connection that read an incoming frame puts its node into ANetImpl's response queue.
 */
public class RpcJMsgNode {

	/** client request; the server answers with EMsgCmdType_Rsp and the same seq */
	public static final byte EMsgCmdType_Req = 1;
	/** server push, dispatched by method name to the RpcServerNotifyMethod handlers */
	public static final byte EMsgCmdType_Notify = 2;
	public static final byte EMsgCmdType_Rsp = 3;
	public static final byte EMsgCmdType_Login = 4;
	public static final byte EMsgCmdType_LoginRsp = 5;
	public static final byte EMsgCmdType_HeartBeat = 6;
	public static final byte EMsgCmdType_Logout = 7;
	/** server closes the session: extradata holds the reason code */
	public static final byte EMsgCmdType_Kick = 8;

	private byte cmdtype = EMsgCmdType_Req;
	private short seqid;
	private boolean encryed;
	private boolean compressed;
	private int timeoutts;
	private int extrahead;
	private String method = "";
	private byte[] data = new byte[0];
	private Object callbackObj;
	private NioIMConnection conn;
	private RpcProtHead head;

	public byte getCmdtype() {
		return cmdtype;
	}

	public void setCmdtype(byte cmdtype) {
		this.cmdtype = cmdtype;
	}

	public short getSeqid() {
		return seqid;
	}

	public void setSeqid(short seqid) {
		this.seqid = seqid;
	}

	public boolean isEncryed() {
		return encryed;
	}

	public void setEncryed(boolean encryed) {
		this.encryed = encryed;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public int getTimeoutts() {
		return timeoutts;
	}

	public void setTimeoutts(int timeoutts) {
		this.timeoutts = timeoutts;
	}

	public int getExtrahead() {
		return extrahead;
	}

	public void setExtrahead(int extrahead) {
		this.extrahead = extrahead;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * What the caller of a request waits with; the connection keeps it by seq until the response
	 * comes, and hands it back on the response node.
	 */
	public Object getCallbackObj() {
		return callbackObj;
	}

	public void setCallbackObj(Object callbackObj) {
		this.callbackObj = callbackObj;
	}

	/**
	 * The connection an incoming node was read from.
	 */
	public NioIMConnection getConn() {
		return conn;
	}

	public void setConn(NioIMConnection conn) {
		this.conn = conn;
	}

	/**
	 * The header an incoming node was read with.
	 */
	public RpcProtHead getHead() {
		return head;
	}

	public void setHead(RpcProtHead head) {
		this.head = head;
	}
}
