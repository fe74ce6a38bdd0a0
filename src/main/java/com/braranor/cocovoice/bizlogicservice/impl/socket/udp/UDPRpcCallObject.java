/*
 * A plain holder for one UDP call: a sequence number, the payload bytes, a created value, a try
 * count and a health-check flag. Each field is read and written only through its own getter and
 * setter, with no checks or other logic.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket.udp;

public class UDPRpcCallObject {
	private long cmdseq;
	private byte[] udpdata;
	private long created;
	private int trynum;
	private boolean healthcheck;

	public byte[] getUdpdata() {
		return udpdata;
	}

	public void setUdpdata(byte[] udpdata) {
		this.udpdata = udpdata;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public int getTrynum() {
		return trynum;
	}

	public void setTrynum(int trynum) {
		this.trynum = trynum;
	}

	public long getCmdseq() {
		return cmdseq;
	}

	public void setCmdseq(long cmdseq) {
		this.cmdseq = cmdseq;
	}

	public boolean isHealthcheck() {
		return healthcheck;
	}

	public void setHealthcheck(boolean healthcheck) {
		this.healthcheck = healthcheck;
	}

}
