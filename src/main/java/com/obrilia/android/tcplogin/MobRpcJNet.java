package com.obrilia.android.tcplogin;

import com.obrilia.android.util.AZusLog;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.nio.channels.SocketChannel;

/**
 * The client of the access servers' socket protocol: it logs in with the account settings, keeps
 * the connection alive with heartbeats, logs in again when the connection drops, sends RPC requests
 * and hands responses and server pushes to the app.
 *
 * Login exchange: the client connects to a server ("host:port", tried in this order: the last server
 * that worked, the servers set with setLastLoginSrvs, the servers the allot urls list) and sends an
 * EMsgCmdType_Login frame, method "login", whose data is packed as
 * bytes(RSA(session key, setRsaPublicKeyData's key)) and bytes(sealed login fields), the login
 * fields being string loginId, string passwd, int pwtype, int devtype, string cliver, string osver,
 * string devUuid, bool supportQuickAuth, bytes extra login data. The session key is 16 random bytes;
 * "sealed" is NioIMConnection.encryptBody with it. The server answers with EMsgCmdType_LoginRsp:
 * extradata 0 for success, else the refusal code; its data, sealed with the session key, packs long
 * srvTime, string loginId, long loginUserId, string pwToken, int pwtype, string nickname,
 * string mobileno, string clientIp, string authurl, string fankuiurl, string newestver,
 * string newestverdesc, string newverurl, bool needsyncmsg, bytes extradata (JSON).
 * After a login every frame in both directions is encrypted with the session key. A response has
 * the request's seq and the server's ret in extradata; data is the protobuf reply when ret is 0,
 * else the UTF-8 error text.
 */
public class MobRpcJNet {

	private static final String TAG = "MobRpcJNet";

	/** ResponseFail code: no response came within the call's timeout. */
	public static final int ERR_TIMEOUT = -2;
	/** ResponseFail code: the connection was lost or logged out before the response came. */
	public static final int ERR_NETWORK = -3;

	private static final int MAX_RETRY_DELAY = 30 * 1000;

	private static MobRpcJNet s_ins = null;
	private static Thread dispatcher = null;

	public static synchronized MobRpcJNet sharedInstance() {
		if (s_ins == null) {
			s_ins = new MobRpcJNet();
		}
		return s_ins;
	}

	private volatile String[] allotUrls = new String[0];
	private volatile byte[] rsaPublicKeyData;
	private volatile boolean supportQuickAuth;
	private volatile int devtype;
	private volatile String cliver = "";
	private volatile String osver = "";
	private volatile int connectTimeout = 20;
	private volatile int healthPeriod = 60;
	private volatile int healthcheckTimeout = 10;
	private volatile boolean sendHealthCheck = true;
	private volatile String loginId = "";
	private volatile String passwd = "";
	private volatile int pwtype;
	private volatile String devUuid = "";
	private volatile String[] lastLoginSrvs = new String[0];
	private volatile byte[] extraLoginData;

	private volatile IMCallbackServiceImplBase callback;
	private final Object lock = new Object();
	private final WaitObject netWait = new WaitObject();
	private final WaitObject loginWait = new WaitObject();
	private Thread netThread;

	/* state below is guarded by lock */
	private boolean wantLogin = false;
	/** changes with every startLogin/logout, so a login attempt that outlived it is dropped */
	private int generation = 0;
	private boolean reconnecting = false;
	private int failCount = 0;
	private long nextLoginTime = 0;
	private NioIMConnection conn;
	private boolean loggedIn = false;
	private final List<PendingCall> waitLogin = new ArrayList<PendingCall>();
	private String lastGoodSrv;
	private String[] allotSrvs = new String[0];
	private RpcJMsgNode loginReply;
	private long heartbeatSentAt = 0;
	private boolean heartbeatPending = false;

	/**
	 * One RPC call on its way: the caller's callback with the method and request it gets back.
	 */
	static class PendingCall {
		final String method;
		final byte[] req;
		final int timeout;
		final IMAsyncCallbackBase cb;
		final long deadline;

		PendingCall(String method, byte[] req, int timeout, IMAsyncCallbackBase cb) {
			this.method = method;
			this.req = req;
			this.timeout = timeout;
			this.cb = cb;
			this.deadline = System.currentTimeMillis() + timeout * 1000L;
		}
	}

	public MobRpcJNet() {
	}

	/**
	 * Sets the object that gets the login results and server pushes and starts the network threads.
	 */
	public void initNet(IMCallbackServiceImplBase cb) {
		this.callback = cb;
		ANetImpl.sharedInstance().initNet();
		startDispatcher();
		synchronized (lock) {
			if (netThread == null) {
				netThread = new Thread(new Runnable() {
					@Override
					public void run() {
						netLoop();
					}
				}, "MobRpcJNet-net");
				netThread.setDaemon(true);
				netThread.start();
			}
		}
	}

	/**
	 * Comma-separated allot urls; each answers "status=0;...&host:port,host:port".
	 */
	public void setAlloturl(String alloturl) {
		List<String> urls = new ArrayList<String>();
		if (alloturl != null) {
			for (String u : alloturl.split(",")) {
				u = u.trim();
				if (u.startsWith("http://") || u.startsWith("https://")) {
					urls.add(u);
				}
			}
		}
		allotUrls = urls.toArray(new String[urls.size()]);
	}

	/**
	 * The server's RSA public key (PEM) that the session key is sent under.
	 */
	public void setRsaPublicKeyData(byte[] pem) {
		rsaPublicKeyData = pem;
	}

	public void setSupportQuickAuth(boolean support) {
		supportQuickAuth = support;
	}

	public void setDevtype(int devtype) {
		this.devtype = devtype;
	}

	public void setCliver(String cliver) {
		this.cliver = cliver;
	}

	public void setOsver(String osver) {
		this.osver = osver;
	}

	/**
	 * Seconds to wait for a connection and for the login reply.
	 */
	public void setConnectTimeout(int seconds) {
		connectTimeout = seconds;
	}

	/**
	 * Seconds between heartbeats.
	 */
	public void setHealthPeriod(int seconds) {
		if (seconds > 0) {
			healthPeriod = seconds;
		}
	}

	/**
	 * Seconds a heartbeat may go unanswered before the connection counts as lost.
	 */
	public void setHealthcheckTimeout(int seconds) {
		if (seconds > 0) {
			healthcheckTimeout = seconds;
		}
	}

	public void setSendHealthCheck(boolean send) {
		sendHealthCheck = send;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * 0: first login with the token that activation gave; 1: login with the account's token.
	 */
	public void setPwtype(int pwtype) {
		this.pwtype = pwtype;
	}

	public int getPwtype() {
		return pwtype;
	}

	public void setDevUuid(String devUuid) {
		this.devUuid = devUuid;
	}

	/**
	 * "host:port" of the servers to try before the allot list.
	 */
	public void setLastLoginSrvs(String[] srvs) {
		lastLoginSrvs = srvs == null ? new String[0] : srvs.clone();
	}

	/**
	 * Forgets the servers of earlier logins: the last one that worked, the ones set with
	 * setLastLoginSrvs and the allot answers.
	 */
	public void clearLastLoginServerCache() {
		synchronized (lock) {
			lastGoodSrv = null;
			allotSrvs = new String[0];
		}
		lastLoginSrvs = new String[0];
	}

	/**
	 * JSON sent with the login (device and network facts).
	 */
	public void setExtraLoginData(byte[] data) {
		extraLoginData = data;
	}

	/**
	 * Asks the allot urls again, naming the user, and keeps their server list for the next logins.
	 */
	public void reSyncAllotWithUid(final String uid) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				if (uid != null) {
					params.put("uid", uid);
				}
				String[] srvs = fetchAllot(params);
				if (srvs.length > 0) {
					synchronized (lock) {
						allotSrvs = srvs;
					}
				}
			}
		}, "MobRpcJNet-allot");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Logs in with the current settings, dropping any connection first, and keeps logging in after
	 * a lost connection until logout or a refusal.
	 */
	public void startLogin() {
		NioIMConnection old;
		synchronized (lock) {
			wantLogin = true;
			generation++;
			reconnecting = false;
			old = detachConnection();
			long now = System.currentTimeMillis();
			nextLoginTime = Math.max(now, nextLoginTime);
		}
		closeConnection(old);
		netWait.signal();
	}

	/**
	 * Closes the connection and stops logging in; calls still waiting fail with ERR_NETWORK.
	 */
	public void logout() {
		NioIMConnection old;
		List<PendingCall> waiting;
		synchronized (lock) {
			wantLogin = false;
			generation++;
			old = detachConnection();
			waiting = new ArrayList<PendingCall>(waitLogin);
			waitLogin.clear();
		}
		closeConnection(old);
		for (PendingCall call : waiting) {
			postFail(call, ERR_NETWORK, "logout");
		}
	}

	/**
	 * Logs out at the user's wish: the server is told to end the session before the connection
	 * closes.
	 */
	public void manualLogout() {
		NioIMConnection c;
		synchronized (lock) {
			c = loggedIn ? conn : null;
		}
		if (c != null) {
			try {
				RpcJMsgNode node = new RpcJMsgNode();
				node.setCmdtype(RpcJMsgNode.EMsgCmdType_Logout);
				node.setSeqid(c.nextSeq());
				node.setMethod("logout");
				ANetImpl.sharedInstance().postMsg(c, node);
				c.closeAfterSent();
			} catch (Exception e) {
				AZusLog.e(TAG, "logout frame failed: " + e);
			}
		}
		logout();
	}

	/**
	 * Sends a request: pb is the protobuf request of method, timeout in seconds. A request made
	 * while not logged in waits for the login. The callback gets the response, the server's error,
	 * or ERR_TIMEOUT/ERR_NETWORK.
	 */
	public void asyncCall(String method, byte[] pb, int timeout, IMAsyncCallbackBase cb) throws Exception {
		if (method == null || method.length() == 0) {
			throw new IllegalArgumentException("empty method");
		}
		PendingCall call = new PendingCall(method, pb == null ? new byte[0] : pb, timeout, cb);
		NioIMConnection c;
		synchronized (lock) {
			if (loggedIn && conn != null) {
				c = conn;
			} else {
				waitLogin.add(call);
				return;
			}
		}
		send(c, call);
	}

	private void send(NioIMConnection c, PendingCall call) {
		try {
			RpcJMsgNode node = new RpcJMsgNode();
			node.setCmdtype(RpcJMsgNode.EMsgCmdType_Req);
			node.setSeqid(c.nextSeq());
			node.setEncryed(true);
			node.setTimeoutts(call.timeout);
			node.setMethod(call.method);
			node.setData(NioIMConnection.encryptBody(call.req, c.getSessionKey()));
			node.setCallbackObj(call);
			ANetImpl.sharedInstance().postMsg(c, node);
		} catch (Exception e) {
			AZusLog.e(TAG, "send " + call.method + " failed: " + e);
			postFail(call, ERR_NETWORK, e.toString());
		}
	}

	/* ---------- net thread ---------- */

	private void netLoop() {
		while (true) {
			try {
				boolean doLogin;
				int gen;
				synchronized (lock) {
					doLogin = wantLogin && conn == null && System.currentTimeMillis() >= nextLoginTime;
					gen = generation;
				}
				if (doLogin) {
					loginOnce(gen);
				}
				checkHealth();
				checkTimeouts();
				netWait.waitSignal(200);
			} catch (InterruptedException e) {
				return;
			} catch (Throwable e) {
				AZusLog.e(TAG, "net loop: " + e);
			}
		}
	}

	private String[] candidateServers() {
		Set<String> srvs = new LinkedHashSet<String>();
		synchronized (lock) {
			if (lastGoodSrv != null) {
				srvs.add(lastGoodSrv);
			}
		}
		for (String s : lastLoginSrvs) {
			if (s != null && s.length() > 0) {
				srvs.add(s);
			}
		}
		String[] allot;
		synchronized (lock) {
			allot = allotSrvs;
		}
		if (allot.length == 0) {
			allot = fetchAllot(new HashMap<String, String>());
			synchronized (lock) {
				allotSrvs = allot;
			}
		}
		for (String s : allot) {
			srvs.add(s);
		}
		return srvs.toArray(new String[srvs.size()]);
	}

	private String[] fetchAllot(Map<String, String> params) {
		for (String url : allotUrls) {
			try {
				String[] ips = ANetImpl.loginAllot(url, params);
				if (ips != null && ips.length > 0) {
					return ips;
				}
			} catch (Exception e) {
				AZusLog.e(TAG, "allot " + url + " failed: " + e);
			}
		}
		return new String[0];
	}

	private void loginOnce(int gen) {
		IMCallbackServiceImplBase cb = callback;
		if (cb != null) {
			cb.doLogining();
		}
		String[] srvs = candidateServers();
		for (String srv : srvs) {
			synchronized (lock) {
				if (gen != generation) {
					return;
				}
			}
			NioIMConnection c = connect(srv);
			if (c == null) {
				continue;
			}
			RpcJMsgNode reply = login(c);
			if (reply == null) {
				c.close();
				continue;
			}
			LoginResultInfo info = parseLoginReply(reply);
			int code = reply.getExtrahead();
			if (code == 0 && info == null) {
				code = ERR_NETWORK;
			}
			if (info == null) {
				info = new LoginResultInfo();
			}
			if (code != 0) {
				c.close();
				synchronized (lock) {
					if (gen != generation) {
						return;
					}
					wantLogin = false;
					failCount++;
					nextLoginTime = System.currentTimeMillis() + retryDelay();
				}
				AZusLog.d(TAG, "login refused by " + srv + ": " + code);
				if (cb != null) {
					cb.loginFail(code, info);
				}
				return;
			}
			List<PendingCall> waiting;
			boolean reconn;
			String[] order = orderWithFirst(srvs, srv);
			synchronized (lock) {
				if (gen != generation) {
					c.close();
					return;
				}
				conn = c;
				loggedIn = true;
				lastGoodSrv = srv;
				failCount = 0;
				heartbeatPending = false;
				heartbeatSentAt = System.currentTimeMillis();
				reconn = reconnecting;
				reconnecting = false;
				waiting = new ArrayList<PendingCall>(waitLogin);
				waitLogin.clear();
			}
			AZusLog.d(TAG, "logged in at " + srv);
			for (PendingCall call : waiting) {
				send(c, call);
			}
			if (cb != null) {
				if (reconn) {
					cb.reconnLoginSuccess(info, order);
				} else {
					cb.loginSuccess(info, order);
				}
			}
			return;
		}
		synchronized (lock) {
			failCount++;
			nextLoginTime = System.currentTimeMillis() + retryDelay();
		}
		AZusLog.d(TAG, "no server answered the login; next try in " + retryDelay() + " ms");
	}

	private static String[] orderWithFirst(String[] srvs, String first) {
		List<String> list = new ArrayList<String>();
		list.add(first);
		for (String s : srvs) {
			if (!s.equals(first)) {
				list.add(s);
			}
		}
		return list.toArray(new String[list.size()]);
	}

	private int retryDelay() {
		if (failCount <= 0) {
			return 0;
		}
		long d = 1000L << Math.min(failCount - 1, 5);
		return (int) Math.min(d, MAX_RETRY_DELAY);
	}

	private NioIMConnection connect(String srv) {
		int ix = srv.lastIndexOf(':');
		if (ix <= 0) {
			return null;
		}
		try {
			String host = srv.substring(0, ix);
			int port = Integer.parseInt(srv.substring(ix + 1));
			SocketChannel ch = ANetImpl.Connect(host, port, connectTimeout * 1000);
			NioIMConnection c = new NioIMConnection(ch, false, this, srv);
			// the key must be there before the reader starts: the login reply comes encrypted
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			c.setSessionKey(key);
			c.start();
			return c;
		} catch (Exception e) {
			AZusLog.e(TAG, "connect " + srv + " failed: " + e);
			return null;
		}
	}

	/**
	 * Sends the login frame on c and waits for the server's reply; null when none came.
	 */
	private RpcJMsgNode login(NioIMConnection c) {
		try {
			byte[] key = c.getSessionKey();

			PackData fields = new PackData();
			fields.packString(loginId);
			fields.packString(passwd);
			fields.packInt(pwtype);
			fields.packInt(devtype);
			fields.packString(cliver);
			fields.packString(osver);
			fields.packString(devUuid);
			fields.packBool(supportQuickAuth);
			fields.packBytes(extraLoginData);

			PackData data = new PackData();
			data.packBytes(CryptUtil.rsaEncrypt(key, rsaPublicKeyData));
			data.packBytes(NioIMConnection.encryptBody(fields.getOutData(), key));

			RpcJMsgNode node = new RpcJMsgNode();
			node.setCmdtype(RpcJMsgNode.EMsgCmdType_Login);
			node.setSeqid(c.nextSeq());
			node.setTimeoutts(connectTimeout);
			node.setMethod("login");
			node.setData(data.getOutData());
			synchronized (lock) {
				loginReply = null;
			}
			ANetImpl.sharedInstance().postMsg(c, node);

			long end = System.currentTimeMillis() + connectTimeout * 1000L;
			while (true) {
				synchronized (lock) {
					if (loginReply != null && loginReply.getConn() == c) {
						RpcJMsgNode r = loginReply;
						loginReply = null;
						return r;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0 || c.isClosed()) {
					return null;
				}
				loginWait.waitSignal(Math.min(left, 200));
			}
		} catch (Exception e) {
			AZusLog.e(TAG, "login failed: " + e);
			return null;
		}
	}

	private static LoginResultInfo parseLoginReply(RpcJMsgNode reply) {
		byte[] data = reply.getData();
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			PackData pa = new PackData();
			pa.resetInBuff(data);
			LoginResultInfo info = new LoginResultInfo();
			info.setSrvTime(pa.unpackLong());
			info.setLoginId(pa.unpackString());
			info.setLoginUserId(pa.unpackLong());
			info.setPwToken(pa.unpackString());
			info.setPwtype(pa.unpackInt());
			info.setNickname(pa.unpackString());
			info.setMobileno(pa.unpackString());
			info.setClientIp(pa.unpackString());
			info.setAuthurl(pa.unpackString());
			info.setFankuiurl(pa.unpackString());
			info.setNewestver(pa.unpackString());
			info.setNewestverdesc(pa.unpackString());
			info.setNewverurl(pa.unpackString());
			info.setNeedsyncmsg(pa.unpackBool());
			info.setExtradata(pa.unpackBytes());
			return info;
		} catch (Exception e) {
			AZusLog.e(TAG, "bad login reply: " + e);
			return null;
		}
	}

	private void checkHealth() {
		NioIMConnection c;
		boolean lost = false;
		boolean sendBeat = false;
		long now = System.currentTimeMillis();
		synchronized (lock) {
			c = loggedIn ? conn : null;
			if (c == null || !sendHealthCheck) {
				return;
			}
			if (heartbeatPending) {
				if (c.getLastRecvTime() >= heartbeatSentAt) {
					heartbeatPending = false;
				} else if (now - heartbeatSentAt > healthcheckTimeout * 1000L) {
					lost = true;
				}
			}
			if (!lost && !heartbeatPending && now - heartbeatSentAt >= healthPeriod * 1000L) {
				heartbeatPending = true;
				heartbeatSentAt = now;
				sendBeat = true;
			}
		}
		if (lost) {
			AZusLog.e(TAG, "heartbeat unanswered, connection lost");
			onConnectionBroken(c);
			c.close();
		} else if (sendBeat) {
			try {
				ANetImpl.sharedInstance().postHealthCheckMsg(c);
			} catch (Exception e) {
				onConnectionBroken(c);
				c.close();
			}
		}
	}

	private void checkTimeouts() {
		long now = System.currentTimeMillis();
		List<PendingCall> expired = new ArrayList<PendingCall>();
		NioIMConnection c;
		synchronized (lock) {
			for (Iterator<PendingCall> it = waitLogin.iterator(); it.hasNext(); ) {
				PendingCall call = it.next();
				if (call.deadline <= now) {
					it.remove();
					expired.add(call);
				}
			}
			c = conn;
		}
		if (c != null) {
			for (Map.Entry<Short, Object> e : c.getWaitRsp().entrySet()) {
				PendingCall call = (PendingCall) e.getValue();
				if (call.deadline <= now && c.getWaitRsp().remove(e.getKey(), call)) {
					expired.add(call);
				}
			}
		}
		for (PendingCall call : expired) {
			postFail(call, ERR_TIMEOUT, "timeout");
		}
	}

	/* ---------- connection events ---------- */

	/**
	 * Takes the connection out of use and fails the calls waiting on it; the caller closes it.
	 */
	private NioIMConnection detachConnection() {
		NioIMConnection old = conn;
		conn = null;
		loggedIn = false;
		if (old != null) {
			for (Object o : old.getWaitRsp().values()) {
				postFail((PendingCall) o, ERR_NETWORK, "connection closed");
			}
			old.getWaitRsp().clear();
		}
		return old;
	}

	private static void closeConnection(NioIMConnection c) {
		if (c != null) {
			c.close();
		}
	}

	void onConnectionBroken(NioIMConnection c) {
		synchronized (lock) {
			if (c != conn) {
				return;
			}
			detachConnection();
			if (c.isKicked()) {
				// onKick reports it; no login until the app asks again
				wantLogin = false;
			} else if (wantLogin) {
				reconnecting = true;
				failCount++;
				nextLoginTime = System.currentTimeMillis() + retryDelay();
			}
		}
		AZusLog.d(TAG, "connection to " + c.getServer() + " lost");
		netWait.signal();
	}

	void onFrameSent(Object callbackObj, int len) {
		if (callbackObj instanceof PendingCall) {
			IMAsyncCallbackBase cb = ((PendingCall) callbackObj).cb;
			if (cb != null) {
				try {
					cb.onSending(len, len);
					cb.onSent();
				} catch (Exception e) {
					AZusLog.e(TAG, "onSent: " + e);
				}
			}
		}
	}

	private void onLoginReply(RpcJMsgNode node) {
		synchronized (lock) {
			loginReply = node;
		}
		loginWait.signal();
	}

	private void onKick(RpcJMsgNode node) {
		NioIMConnection old;
		synchronized (lock) {
			if (conn != null && node.getConn() != conn) {
				// a kick of a connection that a newer login replaced
				return;
			}
			wantLogin = false;
			generation++;
			old = detachConnection();
		}
		closeConnection(old);
		String extradata = "";
		try {
			extradata = new String(node.getData(), "UTF-8");
		} catch (Exception e) {
			AZusLog.e(TAG, e.toString());
		}
		IMCallbackServiceImplBase cb = callback;
		if (cb != null) {
			cb.forceDisConnected(node.getExtrahead(), node.getMethod(), extradata, 0);
		}
	}

	/* ---------- dispatch of incoming nodes ---------- */

	private static void postFail(PendingCall call, int code, String desc) {
		RpcJMsgNode node = new RpcJMsgNode();
		node.setCmdtype(RpcJMsgNode.EMsgCmdType_Rsp);
		node.setExtrahead(code);
		node.setMethod(call.method);
		try {
			node.setData(desc.getBytes("UTF-8"));
		} catch (Exception e) {
			node.setData(new byte[0]);
		}
		node.setCallbackObj(call);
		ANetImpl.sharedInstance().getRspMsgQ().add(node);
	}

	private static synchronized void startDispatcher() {
		if (dispatcher != null) {
			return;
		}
		dispatcher = new Thread(new Runnable() {
			@Override
			public void run() {
				// The callbacks show toasts and make handlers on this thread, so it has a looper.
				android.os.Looper.prepare();
				while (true) {
					RpcJMsgNode node;
					try {
						node = ANetImpl.sharedInstance().getRspMsgQ().take();
					} catch (InterruptedException e) {
						return;
					}
					try {
						dispatch(node);
					} catch (Throwable e) {
						AZusLog.e(TAG, "dispatch " + node.getMethod() + ": " + e);
					}
				}
			}
		}, "MobRpcJNet-dispatch");
		dispatcher.setDaemon(true);
		dispatcher.start();
	}

	private static void dispatch(RpcJMsgNode node) throws Exception {
		switch (node.getCmdtype()) {
			case RpcJMsgNode.EMsgCmdType_Rsp: {
				PendingCall call = (PendingCall) node.getCallbackObj();
				if (call == null || call.cb == null) {
					return;
				}
				byte[] data = node.getData();
				if (node.getExtrahead() == 0) {
					call.cb.onReceiving(data.length, data.length);
					call.cb.ResponseSuccess(call.method, call.req, data);
				} else {
					call.cb.ResponseFail(node.getExtrahead(), new String(data, "UTF-8"), call.method, call.req);
				}
				break;
			}
			case RpcJMsgNode.EMsgCmdType_Notify: {
				MobRpcJNet owner = node.getConn().getOwner();
				IMCallbackServiceImplBase cb = owner.callback;
				if (cb != null) {
					cb.notifyFromServer(node.getCmdtype(), node.getMethod(), node.getHead(), node.getData());
				}
				break;
			}
			case RpcJMsgNode.EMsgCmdType_LoginRsp:
				node.getConn().getOwner().onLoginReply(node);
				break;
			case RpcJMsgNode.EMsgCmdType_Kick:
				node.getConn().getOwner().onKick(node);
				break;
			default:
				AZusLog.w(TAG, "unexpected frame type " + node.getCmdtype());
				break;
		}
	}
}
