package com.obrilia.android.tcplogin;

import com.obrilia.android.util.AZusLog;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.CRC32;

/**
 * One socket connection to an access server. Frames handed to postOutData are written in order by
 * the connection's writer thread; its reader thread reads the incoming frames, answers nothing
 * itself, and puts every response, push, login reply and kick into ANetImpl's response queue,
 * where MobRpcJNet dispatches them.
 */
public class NioIMConnection {

	private static final String TAG = "NioIMConnection";

	/** Largest body accepted from the other side. */
	private static final int MAX_BODY = 16 * 1024 * 1024;

	private final SocketChannel channel;
	private final boolean isnbnet;
	private final MobRpcJNet owner;
	private final LinkedBlockingQueue<Object[]> outQ = new LinkedBlockingQueue<Object[]>();
	private final ConcurrentHashMap<Short, Object> waitRsp = new ConcurrentHashMap<Short, Object>();
	private final String server;
	private volatile boolean closed = false;
	/** the server sent a kick; it closes the connection next */
	private volatile boolean kicked = false;
	private volatile long lastRecvTime = System.currentTimeMillis();
	private volatile byte[] sessionKey;
	private short lastSeq = 0;

	/** Marks the end of the out queue: the writer closes the connection when it reaches it. */
	private static final byte[] CLOSE_MARK = new byte[0];

	NioIMConnection(SocketChannel channel, boolean isnbnet, MobRpcJNet owner, String server) {
		this.channel = channel;
		this.isnbnet = isnbnet;
		this.owner = owner;
		this.server = server;
	}

	/**
	 * Whether the connection runs on a narrowband network; ANetImpl sets the broadband flag of the
	 * frames it sends otherwise.
	 */
	public boolean isIsnbnet() {
		return isnbnet;
	}

	MobRpcJNet getOwner() {
		return owner;
	}

	String getServer() {
		return server;
	}

	long getLastRecvTime() {
		return lastRecvTime;
	}

	byte[] getSessionKey() {
		return sessionKey;
	}

	void setSessionKey(byte[] sessionKey) {
		this.sessionKey = sessionKey;
	}

	boolean isKicked() {
		return kicked;
	}

	boolean isClosed() {
		return closed;
	}

	/**
	 * The next request sequence number; 0 stays reserved for heartbeats.
	 */
	synchronized short nextSeq() {
		lastSeq++;
		if (lastSeq == 0) {
			lastSeq++;
		}
		return lastSeq;
	}

	ConcurrentHashMap<Short, Object> getWaitRsp() {
		return waitRsp;
	}

	void start() {
		Thread writer = new Thread(new Runnable() {
			@Override
			public void run() {
				writeLoop();
			}
		}, "NioIMConnection-writer-" + server);
		writer.setDaemon(true);
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readLoop();
			}
		}, "NioIMConnection-reader-" + server);
		reader.setDaemon(true);
		writer.start();
		reader.start();
		try {
			ANetImpl.sharedInstance().registerChannel(this);
		} catch (IOException e) {
			AZusLog.e(TAG, e.toString());
		}
	}

	/**
	 * Queues one packed frame. When needres is set, callbackObj is kept under seq until the
	 * response with that seq comes back.
	 */
	void postOutData(short seq, byte[] data, boolean needres, Object callbackObj) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		if (needres && callbackObj != null) {
			waitRsp.put(seq, callbackObj);
		}
		outQ.add(new Object[]{data, callbackObj});
	}

	/**
	 * Closes the connection once everything queued before this call is written.
	 */
	void closeAfterSent() {
		outQ.add(new Object[]{CLOSE_MARK, null});
	}

	void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			channel.close();
		} catch (IOException e) {
			AZusLog.e(TAG, e.toString());
		}
		outQ.add(new Object[]{CLOSE_MARK, null});
		ANetImpl.sharedInstance().unRegisterChannel(this);
	}

	private void writeLoop() {
		try {
			while (!closed) {
				Object[] item = outQ.take();
				byte[] data = (byte[]) item[0];
				if (data == CLOSE_MARK) {
					break;
				}
				ByteBuffer bb = ByteBuffer.wrap(data);
				while (bb.hasRemaining()) {
					channel.write(bb);
				}
				owner.onFrameSent(item[1], data.length);
			}
		} catch (Exception e) {
			if (!closed) {
				AZusLog.e(TAG, "write failed: " + e);
				owner.onConnectionBroken(this);
			}
		}
		close();
	}

	private void readLoop() {
		try {
			while (!closed) {
				RpcJMsgNode node = readNode(channel, sessionKey);
				lastRecvTime = System.currentTimeMillis();
				if (node.getCmdtype() == RpcJMsgNode.EMsgCmdType_HeartBeat) {
					continue;
				}
				if (node.getCmdtype() == RpcJMsgNode.EMsgCmdType_Kick) {
					kicked = true;
				}
				if (node.getCmdtype() == RpcJMsgNode.EMsgCmdType_Rsp) {
					Object cb = waitRsp.remove(node.getSeqid());
					if (cb == null) {
						// the call already timed out
						continue;
					}
					node.setCallbackObj(cb);
				}
				node.setConn(this);
				ANetImpl.sharedInstance().getRspMsgQ().add(node);
			}
		} catch (EOFException e) {
			if (!closed) {
				AZusLog.d(TAG, "closed by " + server);
				owner.onConnectionBroken(this);
			}
		} catch (Exception e) {
			if (!closed) {
				AZusLog.e(TAG, "read failed: " + e);
				owner.onConnectionBroken(this);
			}
		}
		close();
	}

	private static void readFully(ReadableByteChannel ch, ByteBuffer bb) throws IOException {
		while (bb.hasRemaining()) {
			if (ch.read(bb) < 0) {
				throw new EOFException("connection closed by peer");
			}
		}
	}

	/**
	 * Reads one frame: the RpcProtHead, then the body, whose CRC must match. An encrypted body is
	 * decrypted with key, a compressed one unzipped. A bare header (heartbeat) gives a node with an
	 * empty method and data.
	 */
	public static RpcJMsgNode readNode(ReadableByteChannel ch, byte[] key) throws IOException {
		ByteBuffer hb = ByteBuffer.allocate(RpcProtHead.Size());
		readFully(ch, hb);
		RpcProtHead head = new RpcProtHead();
		PackData pa = new PackData();
		pa.resetInBuff(hb.array());
		head.unpackData(pa);
		if (head.getDatalen() < 0 || head.getDatalen() > MAX_BODY) {
			throw new IOException("bad frame length " + head.getDatalen());
		}
		byte[] body = new byte[head.getDatalen()];
		readFully(ch, ByteBuffer.wrap(body));

		RpcJMsgNode node = new RpcJMsgNode();
		node.setCmdtype(head.getCmdtype());
		node.setSeqid(head.getSeq());
		node.setEncryed(head.isEncrpted());
		node.setCompressed(head.isCompressed());
		node.setTimeoutts(head.getTimeout());
		node.setExtrahead(head.getExtradata());
		node.setHead(head);
		if (body.length == 0) {
			return node;
		}
		CRC32 crc32 = new CRC32();
		crc32.update(body, 0, body.length);
		if ((short) (crc32.getValue() & 0xFFFF) != head.getDatacrc()) {
			throw new IOException("frame crc mismatch");
		}
		pa.resetInBuff(body);
		node.setMethod(pa.unpackString());
		byte[] data = pa.unpackBytes();
		if (head.isEncrpted() && data.length > 0) {
			if (key == null) {
				throw new IOException("encrypted frame before a session key");
			}
			data = decryptBody(data, key);
		}
		if (head.isCompressed() && data.length > 0) {
			data = CryptUtil.DeCompressData(data);
		}
		node.setData(data);
		return node;
	}

	/**
	 * Encrypts a body with the session key (CryptUtil's AES/CBC, zero-filled to the block size).
	 * The plain length goes first, so the receiver can drop the fill.
	 */
	public static byte[] encryptBody(byte[] plain, byte[] key) throws Exception {
		PackData pa = new PackData();
		pa.resetOutBuff(new byte[4 + plain.length]);
		pa.packBytes(plain);
		return CryptUtil.aesEncrypt(pa.getOutData(), key, true);
	}

	public static byte[] decryptBody(byte[] sealed, byte[] key) throws IOException {
		byte[] plain;
		try {
			plain = CryptUtil.aesDecrypt(sealed, key, true);
		} catch (Exception e) {
			throw new IOException("cannot decrypt frame: " + e);
		}
		PackData pa = new PackData();
		pa.resetInBuff(plain);
		return pa.unpackBytes();
	}
}
