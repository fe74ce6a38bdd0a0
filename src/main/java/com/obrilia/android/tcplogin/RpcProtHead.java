package com.obrilia.android.tcplogin;

import java.io.IOException;

/**
 * The fixed header that starts every frame of the socket protocol, packed big-endian:
 * cmdtype (1 byte), flags (1 byte: 0x01 encrypted, 0x02 compressed, 0x04 broadband network),
 * seq (2), timeout in seconds (4), extradata (4: the result code in responses, login replies and
 * kicks), datacrc (2: the low 16 bits of the CRC32 of the body), datalen (4: length of the body that
 * follows). The body is the packed method name and the packed data (see ANetImpl.postMsg).
 */
public class RpcProtHead {

	private static final int FLAG_ENCRYPTED = 0x01;
	private static final int FLAG_COMPRESSED = 0x02;
	private static final int FLAG_BROADNET = 0x04;

	private byte cmdtype;
	private byte flags;
	private short seq;
	private int timeout;
	private int extradata;
	private short datacrc;
	private int datalen;

	public static int Size() {
		return 18;
	}

	public byte getCmdtype() {
		return cmdtype;
	}

	public void setCmdtype(byte cmdtype) {
		this.cmdtype = cmdtype;
	}

	public short getSeq() {
		return seq;
	}

	public void setSeq(short seq) {
		this.seq = seq;
	}

	public boolean isEncrpted() {
		return (flags & FLAG_ENCRYPTED) != 0;
	}

	public void setEncrpted(boolean encrypted) {
		setFlag(FLAG_ENCRYPTED, encrypted);
	}

	public boolean isCompressed() {
		return (flags & FLAG_COMPRESSED) != 0;
	}

	public void setCompressed(boolean compressed) {
		setFlag(FLAG_COMPRESSED, compressed);
	}

	public boolean isBreadNetWidth() {
		return (flags & FLAG_BROADNET) != 0;
	}

	public void setBreadNetWidth(boolean broad) {
		setFlag(FLAG_BROADNET, broad);
	}

	private void setFlag(int flag, boolean on) {
		flags = (byte) (on ? (flags | flag) : (flags & ~flag));
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getExtradata() {
		return extradata;
	}

	public void setExtradata(int extradata) {
		this.extradata = extradata;
	}

	public short getDatacrc() {
		return datacrc;
	}

	public void setDatacrc(short datacrc) {
		this.datacrc = datacrc;
	}

	public int getDatalen() {
		return datalen;
	}

	public void setDatalen(int datalen) {
		this.datalen = datalen;
	}

	public void packData(PackData pa) {
		pa.packByte(cmdtype);
		pa.packByte(flags);
		pa.packShort(seq);
		pa.packInt(timeout);
		pa.packInt(extradata);
		pa.packShort(datacrc);
		pa.packInt(datalen);
	}

	public void unpackData(PackData pa) throws IOException {
		cmdtype = pa.unpackByte();
		flags = pa.unpackByte();
		seq = pa.unpackShort();
		timeout = pa.unpackInt();
		extradata = pa.unpackInt();
		datacrc = pa.unpackShort();
		datalen = pa.unpackInt();
	}
}
