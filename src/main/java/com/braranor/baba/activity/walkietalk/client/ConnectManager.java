/*
 * Performs a UDP handshake with a voice server on a background worker and reports the result to
 * registered callbacks on that worker. connect() starts the worker in run(), which connects the
 * shared socket to the server and makes up to maxRetryCount attempts, each sending a request built
 * by buildConnectRequest and collecting a 9-byte reply in sendAndReceive. A reply that passes
 * checkConnectionResponseValid triggers onConnectSuccess; TalkieClient's listener also uses that
 * check for heartbeat replies. interrupt() sets stopping so the worker quits without a failure
 * report, and a connect() made while that stop is pending is replayed from run()'s finally block
 * through restart.
 */
package com.braranor.baba.activity.walkietalk.client;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConnectManager implements Runnable {

    // 链接请求接口
    public interface IConnectCallback {

        void onConnectSuccess();

        void onConnectFail(String errorInfo);

        /**
         * Called instead of onConnectFail when a send threw SocketException; a new socket can then
         * be handed over through setDatagramSocket.
         */
        void rebuildSocket();
    }

    /**
     * Written after the type byte in every outgoing connect and voice packet; the copy in replies
     * is skipped, not compared.
     */
    public static final int MAGIC_NUMBER = 446687019;
    // socket
    private DatagramSocket mSocket;
    // 链接回调
    private List<IConnectCallback> mCallbacks = new ArrayList<IConnectCallback>();
    /**
     * Each attempt waits up to connectTimeout per receive, so a server that never answers is
     * reported after roughly 15 s.
     */
    private int maxRetryCount = 3;
    private int connectTimeout = 5 * 1000;// 5s超时
    private int retryCount = 0;
    /**
     * Set by a send SocketException and cleared by setDatagramSocket or a good reply; it chooses
     * rebuildSocket over onConnectFail.
     */
    private boolean socketInvalid;

    private String serverIp;
    private int serverPort;
    private long userId;
    private int roomId;
    private boolean connecting = false;
    private boolean stopping = false;
    /**
     * Set when connect() arrives during a pending stop; run()'s finally block then starts a fresh
     * run.
     */
    private boolean restart = false;
    Thread worker;

    /**
     * 链接管理构造函数
     *
     * @param socket   必填
     * @param userId   必填
     * @param roomId   必填
     * @param serverIp 必填
     * @param port     必填
     */
    public ConnectManager(DatagramSocket socket, long userId, int roomId, String serverIp, int port) {
        this.mSocket = socket;
        this.userId = userId;
        this.roomId = roomId;
        this.serverIp = serverIp;
        this.serverPort = port;
    }

    public void setDatagramSocket(DatagramSocket socket) {
        this.mSocket = socket;
        socketInvalid = false;
    }

    /**
     * Starts a worker only when none is running; during a pending stop the request is deferred
     * through restart, otherwise it is ignored because the running attempt will report anyway.
     */
    public synchronized void connect() {
        if (!connecting) {
            retryCount = 0;
            connecting = true;
            stopping = false;
            worker = new Thread(this);
            worker.start();
        } else {
            restart = stopping;
        }
    }

    /**
     * dataLength must be at most 20, the size of wholeBuffer. Returns null on any send or receive
     * failure, including the SocketTimeoutException thrown when a receive outlasts the socket
     * timeout.
     */
    private ByteBuffer sendAndReceive(int dataLength) {
        ByteBuffer resultBuffer = null;
        ByteBuffer sendBuffer = buildConnectRequest();
        sendBuffer.flip();
        DatagramPacket packet = new DatagramPacket(sendBuffer.array(),
                sendBuffer.remaining());
        try {
            mSocket.send(packet);
        } catch (SocketException e) {
            socketInvalid = true;
            return resultBuffer;
        } catch (IOException e) {
            return resultBuffer;
        }

        int length = 0;
        byte[] smallBuffer = new byte[20];
        byte[] wholeBuffer = new byte[20];
        Arrays.fill(wholeBuffer, (byte)0);
        boolean receiveSuccess = true;
        while(length < dataLength) {
            Arrays.fill(smallBuffer, (byte)0);
            DatagramPacket packetRsponse = new DatagramPacket(smallBuffer,
                    smallBuffer.length);
            try {
                mSocket.receive(packetRsponse);
                // Example: dataLength 9, a 4-byte datagram then a 12-byte one gives bytes 0..3 and
                // then only 5 bytes of the second.
                if (packetRsponse.getLength() < dataLength - length) {
                    System.arraycopy(packetRsponse.getData(), 0, wholeBuffer, length, packetRsponse.getLength());
                    length += packetRsponse.getLength();
                } else {
                    System.arraycopy(packetRsponse.getData(), 0, wholeBuffer, length, dataLength - length);
                    break;
                }
            } catch (InterruptedIOException e) {
                receiveSuccess = false;
                break;
            } catch (IOException e) {
                receiveSuccess = false;
                break;
            }
        }
        if (receiveSuccess) {
            resultBuffer = ByteBuffer.wrap(wholeBuffer);
        }
        return resultBuffer;
    }

    public synchronized void release() {
    }

    // 停止连接
    public synchronized void interrupt() {
        if (connecting) {
            if (null != worker) {
                worker.interrupt();
                stopping = true;
            }
        }
        restart = false;
    }

    private synchronized boolean isStopping() {
        return stopping;
    }

    // 连接线程
    @Override
    public void run() {
        try {
            // Connecting fixes the peer address, so TalkieClient's threads can send without a
            // destination and receive only from the server.
            mSocket.connect(InetAddress.getByName(serverIp), serverPort);
            mSocket.setSoTimeout(connectTimeout);
            ByteBuffer resultBuffer = null;
            while (retryCount < maxRetryCount) {
                ++retryCount;
                resultBuffer = sendAndReceive(9);
                if (null != resultBuffer) {
                    socketInvalid = false;
                    break;
                }
                // interrupted() also clears the flag; returning here still runs the finally block.
                if (Thread.interrupted()) {
                    return ;
                }
            }
            if (isStopping()) {
                return;
            }

            if (null == resultBuffer) {// 达到最大重试次数
                for (IConnectCallback cb : mCallbacks) {
                    if (socketInvalid) {
                        cb.rebuildSocket();
                    } else {
                        cb.onConnectFail("connect timeout");
                    }
                }
                return;
            }

            boolean connectChkRst = checkConnectionResponseValid(resultBuffer, roomId);
            if (connectChkRst) {
                for (IConnectCallback cb : mCallbacks) {
                    cb.onConnectSuccess();
                }
            } else {
                for (IConnectCallback cb : mCallbacks) {
                    cb.onConnectFail("data format not valid");
                }
            }

        } catch (Exception e) {
            if (!isStopping()) {
                for (IConnectCallback cb : mCallbacks) {
                    cb.onConnectFail("IO exception");
                }
            }
        } finally {
            // Clearing connecting first lets the nested connect() start a new worker; the lock is
            // reentrant, so that call does not block.
            synchronized (this) {
                connecting = false;
                if (restart) {
                    restart = false;
                    connect();
                }
            }
        }
    }

    /**
     * For a connect-success type, skips the magic int and compares the room id in bytes 5..8, so
     * such a buffer needs 9 readable bytes; the buffer's position advances.
     */
    public static boolean checkConnectionResponseValid(ByteBuffer buffer, int roomId) {
        boolean result = true;
        int type = buffer.get();
        // 语音包直接视为有效
        if (type != TalkieConstant.UDP_TYPE_VOICE) {
            if (type != TalkieConstant.UDP_TYPE_CONNECT_SUCCESS) {
                result = false;
            } else {
                // magic number, 不做校验
                buffer.getInt();
                int roomid = buffer.getInt();
                if (roomid != roomId) {
                    result = false;
                }
            }
        }
        return result;
    }

    // 构建链接包
    private ByteBuffer buildConnectRequest() {
        // Puts 17 bytes (type, magic, room id, user id) in big-endian order; sendAndReceive flips
        // the buffer so only those bytes are sent.
        ByteBuffer connectBuffer = ByteBuffer.allocate(64);
        connectBuffer.put((byte) TalkieConstant.UDP_TYPE_CONNECT);
        connectBuffer.putInt(MAGIC_NUMBER);
        connectBuffer.putInt(roomId);
        connectBuffer.putLong(userId);
        return connectBuffer;
    }

    public void addConnectCallback(IConnectCallback callback) {
        if (null != callback) {
            mCallbacks.add(callback);
        }
    }
}
