/*
 * Holds the fields that MobRpcJNet.parseLoginReply unpacks, in the reply's packed order, and
 * passes to loginSuccess, reconnLoginSuccess or loginFail. When the reply has no data or cannot be
 * unpacked, loginFail gets a new instance whose fields keep their defaults (0, false, null), so a
 * handler cannot count on any field being set.
 */
package com.obrilia.android.tcplogin;

/**
 * What the access server answered to a login: the server time, the account it logged in, a token
 * for later logins, version hints, and the extra data (UTF-8 JSON, never null after a login reply).
 */
public class LoginResultInfo {

	/**
	 * The first slot unpacked from the reply, as a long.
	 */
	private long srvTime;
	private String loginId;
	private long loginUserId;
	private String pwToken;
	/**
	 * Unpacked right after pwToken; setPwtype lists what 0 and 1 mean when a login is sent.
	 */
	private int pwtype;
	private String nickname;
	private String mobileno;
	private String clientIp;
	private String authurl;
	private String fankuiurl;
	private String newestver;
	private String newestverdesc;
	private String newverurl;
	/**
	 * Read from the bool that follows newverurl; it also stays false when the reply failed to
	 * unpack.
	 */
	private boolean needsyncmsg;
	private byte[] extradata;

	public long getSrvTime() {
		return srvTime;
	}

	public void setSrvTime(long srvTime) {
		this.srvTime = srvTime;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public long getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(long loginUserId) {
		this.loginUserId = loginUserId;
	}

	public String getPwToken() {
		return pwToken;
	}

	public void setPwToken(String pwToken) {
		this.pwToken = pwToken;
	}

	public int getPwtype() {
		return pwtype;
	}

	public void setPwtype(int pwtype) {
		this.pwtype = pwtype;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobileno() {
		return mobileno;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public String getAuthurl() {
		return authurl;
	}

	public void setAuthurl(String authurl) {
		this.authurl = authurl;
	}

	public String getFankuiurl() {
		return fankuiurl;
	}

	public void setFankuiurl(String fankuiurl) {
		this.fankuiurl = fankuiurl;
	}

	public String getNewestver() {
		return newestver;
	}

	public void setNewestver(String newestver) {
		this.newestver = newestver;
	}

	public String getNewestverdesc() {
		return newestverdesc;
	}

	public void setNewestverdesc(String newestverdesc) {
		this.newestverdesc = newestverdesc;
	}

	public String getNewverurl() {
		return newverurl;
	}

	public void setNewverurl(String newverurl) {
		this.newverurl = newverurl;
	}

	public boolean isNeedsyncmsg() {
		return needsyncmsg;
	}

	public void setNeedsyncmsg(boolean needsyncmsg) {
		this.needsyncmsg = needsyncmsg;
	}

	/**
	 * Returns the stored array itself, so a caller that changes it changes this object's data.
	 */
	public byte[] getExtradata() {
		return extradata;
	}

	public void setExtradata(byte[] extradata) {
		this.extradata = extradata;
	}
}
