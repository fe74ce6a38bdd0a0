/*
 * Runs a background thread that carries RTC signalling text over UDP to a list of server
 * addresses. Outgoing messages are gzipped, optionally AES-encrypted, framed with a magic value, a
 * random id, a sequence number and a CRC tag, and, when cryptType is non-zero, wrapped again as IV
 * plus padded ciphertext. While ackMap exists, each frame stays there until an ack echoing its id
 * arrives, and the receive loop resends queued frames whenever its 500 ms receive timeout fires.
 * Inbound frames are unwrapped the same way: header-only frames clear a pending id, longer ones
 * are decompressed, acked and passed to the RTC manager. The constructor starts the thread, and
 * the loop lasts only while RTCManager.udpChannel points at this instance.
 */
package com.braranor.cocovoice.rtc;

import android.os.Handler;

import com.obrilia.android.tcplogin.CryptUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.CompressUtil;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.httpservice.AesRsaKeyHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

/**
 * UDP rtc 多端口 消息重发队列 gzip aes 加密 混淆 seq marker
 */
public class UDPChannelManager extends Thread {
	/**
	 * First int of every frame; inbound frames carrying any other value are dropped silently.
	 */
	static final int MagicSDP = -65535;
	public static final String TAG = "UDPChannelManager";
	private final AbsRTCManager rtc;
	private final InetSocketAddress[] channels;
	DatagramSocket defaultSocket = null;
	/**
	 * Keyed by the random id in a frame's second int, holding the final encrypted bytes so resends
	 * match the first send. Set to null by stopRepeat and checked for null by every reader;
	 * volatile so the loop thread sees that.
	 */
	volatile ConcurrentHashMap<Integer, byte[]> ackMap = new ConcurrentHashMap<>();
	long lastRepeatSmall = System.currentTimeMillis();
	long lastRepeatBig = System.currentTimeMillis();
	long lastHeartBeat = System.currentTimeMillis();
	/**
	 * Starts at 0 so the first rebuild attempt is never throttled.
	 */
	long lastRebuild = 0;
	/**
	 * Used both as the sleep after errors and as the minimum gap between socket rebuilds.
	 */
	long retryInterval = 1000;
	boolean running = false;
	/**
	 * Set by sendAck on a SocketException and cleared only by a successful rebuildSocket.
	 */
	boolean rebuild = false;
	HashSet<DatagramSocket> sockets = new HashSet<>();
	private boolean is2GMode = false;
	private boolean inetAddressChanged = false;
	private InetAddress lastAddress;
	/**
	 * Random start below half of Integer.MAX_VALUE, so many increments fit before the value
	 * overflows.
	 */
	private int seqId = new Random().nextInt(Integer.MAX_VALUE / 2);
	private byte[] udprandkey;
	private String udpaeskey;
	private int cryptType;
	private Handler messagePoster;

	/**
	 * keyUdpId is written big-endian into 8 bytes that calculate mixes into each frame's tag.
	 * Every field is assigned before start(), because run may begin before the constructor
	 * returns.
	 */
	public UDPChannelManager(InetSocketAddress[] channels, AbsRTCManager rtc, long keyUdpId, String aesKey, int cryptType) {
		this.cryptType = cryptType;
		this.channels = channels;
		this.rtc = rtc;
		udpaeskey = aesKey;
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putLong(keyUdpId);
		udprandkey = buffer.array();
		this.setName("udp");
		start();
	}

	/**
	 * Frames of 300 bytes or fewer are resent every 1000 ms in either mode; larger ones every 200
	 * ms normally and every 500 ms in 2G mode.
	 */
	int getRepeatInterval(boolean small) {
		if (small) {
			return is2GMode ? 1000 : 1000;
		} else {
			return is2GMode ? 500 : 200;
		}
	}

	/**
	 * Read from config on every call, so a config change takes effect at the next heartbeat check.
	 */
	int getHeartBeatInterval() {
		int intVal = SomaConfigManager.getInstance().getSpeedyHeartbeatIntervalMs();
		if (ackMap == null) {
			return is2GMode ? intVal : intVal;
		}
		return is2GMode ? intVal : intVal;
	}

	@Override
	public void run() {
		// Wakes any caller waiting in blockIfNotRunning.
		synchronized (this) {
			this.notifyAll();
			running = true;
		}
		try {
			newSocket();
			DatagramPacket receive = new DatagramPacket(new byte[1500], 1500);
			logError(TAG, "start, connect to %s, keep heartbeat %d", channels[0], channels.length);
			// Ends when the thread is interrupted or another channel replaces this one in
			// RTCManager.udpChannel.
			while (!Thread.currentThread().isInterrupted() && RTCManager.udpChannel == this) {
				if (rebuild) {
					rebuildSocket();
					Thread.sleep(retryInterval);
					continue;
				} else {
					// Called on every pass; sendHeartBeat itself decides whether the interval has
					// elapsed.
					sendHeartBeat();
				}
				if (defaultSocket == null) {
					Thread.sleep(retryInterval);
					continue;
				}
				try {
					// Blocks at most 500 ms (the timeout set in newSocket), so timeouts are what
					// drive the resend timers.
					defaultSocket.receive(receive);
				} catch (SocketTimeoutException e) {
					doRepeatSendBig();
					doRepeatSendSmall();
					continue;
				} catch (Exception e) {
					logError(TAG, "socket error while receive %s. %s", e.getClass().getSimpleName(), e.getMessage());
					Thread.sleep(retryInterval);
					continue;
				}
				try {
					ByteBuffer buffer = decryptData(ByteBuffer.wrap(receive.getData(), receive.getOffset(), receive.getLength()));
					// 16 bytes is the minimum frame: magic, id, sequence and tag.
					if (buffer != null && buffer.remaining() >= 16) {
						int magic = buffer.getInt();
						int ack = buffer.getInt();
						if (magic == MagicSDP) {
							// Exactly 8 bytes left means a header-only ack or heartbeat; its id
							// removes the matching queued frame, and id 0 from heartbeats normally
							// matches nothing.
							if (buffer.remaining() <= 8) {
								if (ackMap != null && ackMap.containsKey(ack)) {
									ackMap.remove(ack);
									logDebug(TAG, "receive ack of [%d], now remain %s", ack, ackMap.size());
								}
								continue;
							}
							// Skips the sequence number and tag without checking them.
							buffer.getLong();
							byte[] data = new byte[buffer.remaining()];
							System.arraycopy(buffer.array(), buffer.position(), data, 0, data.length);
							data = decompress(data);
							logDebug(TAG, "receive rtc[%d], len = %d, send back ack", ack, data.length);
							// The ack echoes the sender's id and is sent before the message is
							// delivered.
							sendAck(ack, defaultSocket);
							rtc.receiveRTCMessage(new String(data));
						}
					}
				} catch (Exception e) {
					logError(TAG, "error while process magic  : " + e.getClass().getSimpleName() + ". " + e.getMessage());
				}
			}
		} catch (Exception e) {
			logError(TAG, "error while udp channel loop : " + e.getClass().getSimpleName() + ". " + e.getMessage());
			e.printStackTrace();
		} finally {
			// Nulls the queue and closes every socket however the loop ends.
			stopRepeat();
			synchronized (sockets) {
				for (DatagramSocket socket : sockets) {
					try {
						socket.close();
					} catch (Exception e) {
					}
				}
			}
			logError(TAG, "stopped");
		}
	}

	/**
	 * Builds a 16-byte header-only frame with a fresh sequence number. A SocketException flags the
	 * socket set for rebuild; other IO errors are only logged.
	 */
	private void sendAck(int ack, DatagramSocket socket) {
		ByteBuffer buffer = ByteBuffer.allocate(16);
		buffer.putInt(MagicSDP);
		buffer.putInt(ack);
		buffer.putInt(++seqId);
		buffer.putInt(calculate(udprandkey, seqId));
		try {
			sendRaw(cryptData(buffer).array(), socket);
		} catch (SocketException e) {
			rebuild = true;
			logDebug(TAG, "error %s. %s", e.getClass().getSimpleName(), e.getMessage());
		} catch (IOException e) {
			logDebug(TAG, "error %s. %s", e.getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * CRC32 over the four big-endian bytes of spin followed by the key bytes, truncated to an int.
	 */
	private static int calculate(byte[] inputBytes, int spin) {
		CRC32 crc32 = new CRC32();
		crc32.update((byte) (spin >> 24));
		crc32.update((byte) (spin >> 16));
		crc32.update((byte) (spin >> 8));
		crc32.update((byte) spin);
		crc32.update(inputBytes, 0, inputBytes.length);
		return (int) crc32.getValue();
	}

	/**
	 * At most one attempt per retryInterval; if newSocket fails, rebuild stays true and the loop
	 * tries again.
	 */
	private synchronized void rebuildSocket() {
		if (System.currentTimeMillis() - lastRebuild <= retryInterval) {
			return;
		}
		lastRebuild = System.currentTimeMillis();
		if (!newSocket()) {
			return;
		}
		rebuild = false;
		if (true || inetAddressChanged) {
			if (messagePoster != null) {
			}
		}
	}

	/**
	 * Closes every old socket, then opens the default socket connected to channels[0] with a 500
	 * ms timeout, plus one socket per further address with a 1000 ms timeout. Only the default
	 * socket is read, so the extra sockets just carry heartbeats; failures opening them are
	 * ignored. Returns false after sleeping retryInterval when the default socket cannot be built.
	 */
	private boolean newSocket() {
		synchronized (sockets) {
			for (DatagramSocket socket : sockets) {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
			sockets.clear();
		}
		try {
			defaultSocket = new DatagramSocket();
			synchronized (sockets) {
				sockets.add(defaultSocket);
			}

			// Records whether the local address differs from the one seen at the previous build.
			if (lastAddress == null) {
				lastAddress = defaultSocket.getLocalAddress();
			} else {
				inetAddressChanged = !lastAddress.equals(defaultSocket.getLocalAddress());
				lastAddress = defaultSocket.getLocalAddress();
			}
			defaultSocket.connect(channels[0]);
			defaultSocket.setSoTimeout(500);
			logDebug(TAG, "default channel %s connect to %s", defaultSocket.getLocalSocketAddress(), channels[0]);
			for (int i = 1; i < channels.length; i++) {
				try {
					DatagramSocket socket = new DatagramSocket();
					synchronized (sockets) {
						sockets.add(socket);
					}
					socket.connect(channels[i]);
					socket.setSoTimeout(1000);
					logDebug(TAG, "channel %d (%s) connect to %s", i, socket.getLocalSocketAddress(), channels[i]);
				} catch (Exception e) {
				}
			}
			return true;
		} catch (Exception e) {
			logError(TAG, "error while building default socket : %s. %s", e.getClass().getSimpleName(), e.getMessage());
		}
		try {
			Thread.sleep(retryInterval);
		} catch (InterruptedException ignored) {
		}
		return false;
	}

	private void sendHeartBeat() {
		// Skips until the configured interval has passed since the last heartbeat.
		if (lastHeartBeat + getHeartBeatInterval() > System.currentTimeMillis())
			return;
		logDebug(TAG, "send heart beat... %d", sockets.size());

		//每次发送心跳包都时打印心跳间隔
		AZusLog.w(TAG,"speedy Heartbeat interval:"+getHeartBeatInterval());
		lastHeartBeat = System.currentTimeMillis();
		synchronized (sockets) {
			for (DatagramSocket socket : sockets) {
				// A heartbeat is an ack with id 0 sent on each open socket.
				sendAck(0, socket);
			}
		}
	}

	/**
	 * 大一点的包
	 */
	private void doRepeatSendBig() {
		// Only frames longer than 300 encrypted bytes are resent here; the size is of the wrapped
		// frame, not the message.
		if (ackMap == null || ackMap.isEmpty())
			return;
		if (lastRepeatBig + getRepeatInterval(false) > System.currentTimeMillis())
			return;
		lastRepeatBig = System.currentTimeMillis();
		int i = 0;
		try {
			for (Map.Entry<Integer, byte[]> entry : ackMap.entrySet()) {
				if (entry.getValue().length > 300) {
					sendRaw(entry.getValue(), defaultSocket);
					i++;
				}
			}
			logDebug(TAG, "repeat queue send big %d", i);
		} catch (IOException ignored) {
		}
	}

	/**
	 * 小一点的包
	 */
	private void doRepeatSendSmall() {
		if (ackMap == null || ackMap.isEmpty())
			return;
		if (lastRepeatSmall + getRepeatInterval(true) > System.currentTimeMillis())
			return;
		lastRepeatSmall = System.currentTimeMillis();
		int i = 0;
		try {
			for (Map.Entry<Integer, byte[]> entry : ackMap.entrySet()) {
				if (entry.getValue().length <= 300) {
					sendRaw(entry.getValue(), defaultSocket);
					i++;
				}
			}
			logDebug(TAG, "repeat queue send small %d", i);
		} catch (IOException ignored) {
		}
	}

	public void startAckRepeat() {

	}

	/**
	 * After this, sendRTC stops queueing and the resend methods return at once; the call is
	 * idempotent.
	 */
	public void stopRepeat() {
		if (ackMap == null)
			return;
		ackMap = null;

		//设置停止的时候，心跳间隔
		logDebug(TAG, "clean up queue, slow down heart beat rate to %d ms, now in %s", getHeartBeatInterval(), is2GMode ? "2g mode" : "normal mode");
	}

	private void logError(final String tag, final String format, final Object... args) {

		String msgString = String.format(Locale.ENGLISH, format, args);
		AZusLog.e(tag, "[channel] " + msgString);

	}

	private void logDebug(final String tag, final String format, final Object... args) {

		String msgString = String.format(Locale.ENGLISH, format, args);
		AZusLog.d(tag, "[channel] " + msgString);

	}

	/**
	 * Gzip and optional AES first; anything over 1400 bytes after that is dropped with an error
	 * log and never queued.
	 */
	public void sendRTC(byte[] data) {
		try {
			data = compress(data);
			if (data.length > 1400) {
				logError(TAG, "compressed data length error %d", data.length);
				return;
			}
			ByteBuffer buffer = ByteBuffer.allocate(16 + data.length);
			buffer.putInt(MagicSDP);
			// The random id is what the receiver echoes back; if two sends draw the same value,
			// the later one replaces the earlier queued frame.
			int rd = new Random().nextInt();
			buffer.putInt(rd);
			buffer.putInt(++seqId);
			buffer.putInt(calculate(udprandkey, seqId));
			buffer.put(data);
			ByteBuffer crypted = cryptData(buffer);
			if (ackMap != null) {
				// The encrypted bytes are queued, so every resend is byte-identical. They are
				// queued before the first send, so a failed first send is resent.
				ackMap.put(rd, crypted.array());
			}
			sendRaw(crypted.array(), defaultSocket);
			logDebug(TAG, "send magic udp[%d] , length %d", rd, buffer.array().length);
		} catch (Exception e) {
			logError(TAG, "error while send udp magic sdp : %s. %s", e.getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Sockets are connected, so the packet needs no address; a null socket falls back to the
	 * default one.
	 */
	private void sendRaw(byte[] data, DatagramSocket socket) throws IOException {
		DatagramPacket packet = new DatagramPacket(data, data.length);
		if (socket == null)
			socket = defaultSocket;
		socket.send(packet);
	}

	/**
	 * Gzip then, if a key is set, AES with the key string's bytes; decompress undoes the steps in
	 * reverse order.
	 */
	public byte[] compress(byte[] data) throws Exception {
		data = CompressUtil.gZip(data);
		if (udpaeskey != null) {
			data = CryptUtil.aesEncrypt(data, udpaeskey.getBytes(), true);
		}
		return data;
	}

	public byte[] decompress(byte[] data) throws Exception {
		if (udpaeskey == null)
			return CompressUtil.unGZip(data);
		byte[] deAES = CryptUtil.aesDecrypt(data, udpaeskey.getBytes(), true);
		return CompressUtil.unGZip(deAES);
	}

	/**
	 * 发送消息之前调用，保证service 执行到此
	 */
	public void blockIfNotRunning() {
		// Waits at most 2 seconds once; it returns even if the thread has still not started.
		synchronized (this) {
			if (running)
				return;
			try {
				this.wait(2000);
			} catch (Exception e) {
				logError(TAG, "block running failed");
			}
		}
	}

	/**
	 * Changes only the big-frame resend interval; the log line reports the resulting values.
	 */
	public void set2GMode(boolean is2g) {

		is2GMode = is2g;
		logDebug(TAG, "set 2GMode %s, intervals : heartbeat %d, repeat big %d, repeat small %d",
				is2g, getHeartBeatInterval(), getRepeatInterval(false), getRepeatInterval(true));
	}

	public void setMessagePoster(Handler messagePoster) {
		this.messagePoster = messagePoster;
	}

	private static final int Max_RANDOM_LEN = 256;
	private static final int MIN_RANDOM_LEN = 64;

	/**
	 * Output is 16 IV bytes followed by the ciphertext of a 4-byte length, the frame and random
	 * filler, sized to a multiple of 16. Example for a 16-byte ack: totalLen 20, filler drawn as
	 * 100, 120 % 16 = 8 so filler becomes 92, plaintext 112 bytes, output 128.
	 */
	private ByteBuffer cryptData(ByteBuffer src) {
		if (cryptType == 0)
			return src;
		//加密
		Random random = new SecureRandom();
		byte[] ivData = new byte[16];
		random.nextBytes(ivData);
		//随机长度在[64,256)内随机，且总长度必须是16的倍数
		int dataLen = src.array().length;
		// nextInt(192) + 64 gives 64..255 before trimming. It is then cut so that IV, length,
		// src and filler fit the receiver's 1500-byte buffer (see run); trimming removes at most
		// 15 more, so for a src of up to 1416 bytes at least 49 filler bytes remain.
		int randomLen = random.nextInt(Max_RANDOM_LEN - MIN_RANDOM_LEN) + MIN_RANDOM_LEN;
		int totalLen = dataLen + 4;
		randomLen = Math.min(randomLen, 1500 - 16 - totalLen);
		int modLen = (totalLen + randomLen) % 16;
		randomLen = randomLen - modLen;

		byte[] randomData = new byte[randomLen];
		random.nextBytes(randomData);
		ByteBuffer allBuffer = ByteBuffer.allocate(totalLen + randomLen);
		allBuffer.putInt(dataLen);
		allBuffer.put(src.array());
		allBuffer.put(randomData);
		byte[] bytess = null;
		try {
			bytess = AesRsaKeyHelper.aesEncryptNoPadding(ivData, allBuffer.array(), udpaeskey.getBytes(), true);
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
		allBuffer = ByteBuffer.allocate((bytess == null ? 0 : bytess.length) + 16);
		allBuffer.put(ivData);
		if (bytess != null)
			allBuffer.put(bytess);
		return allBuffer;
	}

	/**
	 * Reverses cryptData: takes the first 16 bytes as IV, decrypts the rest, reads the length
	 * prefix and returns only that many bytes. A decrypt failure or a length outside 0..2048
	 * yields null, which the loop drops.
	 */
	private ByteBuffer decryptData(ByteBuffer src) {
		if (cryptType == 0)
			return src;
		byte[] array = src.array();
		// Buffers of 20 bytes or fewer are returned unchanged.
		if (array.length <= 20)
			return src;
		byte[] ivData = new byte[16];
		System.arraycopy(array, 0, ivData, 0, 16);
		byte[] allData = new byte[src.limit() - 16];
		System.arraycopy(array, 16, allData, 0, allData.length);
		byte[] dedata = null;
		try {
			dedata = AesRsaKeyHelper.aesDecryptNoPadding(ivData, allData, udpaeskey.getBytes(), true);
		} catch (Exception e) {
			AZusLog.e(TAG, e);
			return null;
		}
		int headLen = ByteBuffer.wrap(dedata).getInt();
		if (headLen < 0 || headLen > 2048)
			return null;
		byte[] lastData = new byte[headLen];
		System.arraycopy(dedata, 4, lastData, 0, headLen);
		return ByteBuffer.wrap(lastData);
	}

}
