package com.obrilia.android.tcplogin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Packs and unpacks the binary fields of the socket protocol, in network byte order (big-endian).
 * A byte array or string is packed as a 4-byte length followed by its bytes (strings in UTF-8).
 * Packing writes at the out cursor and grows the out buffer when it is too small; unpacking reads at
 * the in cursor and throws IOException when the data runs out.
 */
public class PackData {

	private byte[] outBuff = new byte[0];
	private int outCursor = 0;

	private byte[] inBuff = new byte[0];
	private int inCursor = 0;
	private int inEnd = 0;

	public void resetOutBuff(byte[] buff) {
		outBuff = buff;
		outCursor = 0;
	}

	public void setOutCursor(int cursor) {
		outCursor = cursor;
	}

	public int getOutCursor() {
		return outCursor;
	}

	/**
	 * The bytes packed so far, from the start of the out buffer to the cursor.
	 */
	public byte[] getOutData() {
		byte[] ret = new byte[outCursor];
		System.arraycopy(outBuff, 0, ret, 0, outCursor);
		return ret;
	}

	private void ensureOut(int len) {
		if (outCursor + len > outBuff.length) {
			byte[] nb = new byte[Math.max(outCursor + len, outBuff.length * 2 + 64)];
			System.arraycopy(outBuff, 0, nb, 0, outBuff.length);
			outBuff = nb;
		}
	}

	public void packByte(byte v) {
		ensureOut(1);
		outBuff[outCursor++] = v;
	}

	public void packBool(boolean v) {
		packByte((byte) (v ? 1 : 0));
	}

	public void packShort(short v) {
		ensureOut(2);
		outBuff[outCursor++] = (byte) (v >> 8);
		outBuff[outCursor++] = (byte) v;
	}

	public void packInt(int v) {
		ensureOut(4);
		outBuff[outCursor++] = (byte) (v >> 24);
		outBuff[outCursor++] = (byte) (v >> 16);
		outBuff[outCursor++] = (byte) (v >> 8);
		outBuff[outCursor++] = (byte) v;
	}

	public void packLong(long v) {
		packInt((int) (v >> 32));
		packInt((int) v);
	}

	/**
	 * A null array is packed as an empty one.
	 */
	public void packBytes(byte[] v) {
		int len = v == null ? 0 : v.length;
		packInt(len);
		ensureOut(len);
		if (len > 0) {
			System.arraycopy(v, 0, outBuff, outCursor, len);
			outCursor += len;
		}
	}

	/**
	 * A null string is packed as an empty one.
	 */
	public void packString(String v) {
		try {
			packBytes(v == null ? null : v.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void resetInBuff(byte[] buff) {
		resetInBuff(buff, 0, buff.length);
	}

	public void resetInBuff(byte[] buff, int offset, int len) {
		inBuff = buff;
		inCursor = offset;
		inEnd = offset + len;
	}

	public int getInCursor() {
		return inCursor;
	}

	public int getInLeft() {
		return inEnd - inCursor;
	}

	private void needIn(int len) throws IOException {
		if (len < 0 || inCursor + len > inEnd) {
			throw new IOException("packet too short: need " + len + ", have " + (inEnd - inCursor));
		}
	}

	public byte unpackByte() throws IOException {
		needIn(1);
		return inBuff[inCursor++];
	}

	public boolean unpackBool() throws IOException {
		return unpackByte() != 0;
	}

	public short unpackShort() throws IOException {
		needIn(2);
		int v = ((inBuff[inCursor] & 0xFF) << 8) | (inBuff[inCursor + 1] & 0xFF);
		inCursor += 2;
		return (short) v;
	}

	public int unpackInt() throws IOException {
		needIn(4);
		int v = ((inBuff[inCursor] & 0xFF) << 24) | ((inBuff[inCursor + 1] & 0xFF) << 16)
				| ((inBuff[inCursor + 2] & 0xFF) << 8) | (inBuff[inCursor + 3] & 0xFF);
		inCursor += 4;
		return v;
	}

	public long unpackLong() throws IOException {
		long hi = unpackInt();
		long lo = unpackInt() & 0xFFFFFFFFL;
		return (hi << 32) | lo;
	}

	public byte[] unpackBytes() throws IOException {
		int len = unpackInt();
		needIn(len);
		byte[] ret = new byte[len];
		System.arraycopy(inBuff, inCursor, ret, 0, len);
		inCursor += len;
		return ret;
	}

	public String unpackString() throws IOException {
		return new String(unpackBytes(), "UTF-8");
	}
}
