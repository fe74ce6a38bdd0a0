/*
 * Performs a UDP handshake with a walkie-talkie server on a thread of its own. start launches run,
 * which connects the socket, sends a handshake packet and waits for a 9-byte reply, up to three
 * times. It then tells each registered callback whether it connected, failed or hit a socket
 * error. start, stop and the end of run share running, stopping and restart under this object's
 * lock, so a start arriving while a stopped run winds down is replayed when that run ends.
 */
package com.braranor.baba.activity.walkietalk.audio;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UdpConnector implements Runnable {

    Thread thread;

    private int port;

    /**
     * Set when send throws SocketException and cleared on a reply or setSocket; it picks
     * onSocketFailed over onFailed.
     */
    private boolean socketFailed;

    private List<ConnectCallback> callbacks = new ArrayList<>();
    private String serverIp;

    private int attempts = 0;

    private int userId;

    private long sessionId;

    private boolean running = false;

    private boolean stopping = false;

    private boolean restart = false;

    private DatagramSocket socket;

    public UdpConnector(DatagramSocket socket, long sessionId, int userId, String serverIp, int port) {
        this.socket = socket;
        this.sessionId = sessionId;
        this.userId = userId;
        this.serverIp = serverIp;
        this.port = port;
    }

    public void setSocket(DatagramSocket socket) {
        this.socket = socket;
        this.socketFailed = false;
    }

    /**
     * A second start while running does nothing, unless stop was called, in which case a new run
     * begins once the old one ends. A start after the run ends retries from zero attempts.
     */
    public synchronized void start() {
        if (running) {
            restart = stopping;
            return;
        }
        attempts = 0;
        running = true;
        stopping = false;
        thread = new Thread(this);
        thread.start();
    }

    private ByteBuffer sendHandshakeAndReceive(int size) {
        // The packet fills 17 of the 64 bytes; the flip below makes the datagram send just those.
        ByteBuffer bb = buildHandshakePacket();
        ((Buffer) bb).flip();
        //send
        DatagramPacket packet = new DatagramPacket(bb.array(), bb.remaining());
        try {
            socket.send(packet);
        } catch (SocketException e) {
            socketFailed = true;
            return null;
        } catch (IOException e) {
            return null;
        }
        //receive
        byte[] buff = new byte[20];
        byte[] data = new byte[20];
        Arrays.fill(data, (byte) 0);
        int total = 0;
        // Joins datagrams until size bytes arrive, each read up to 20 bytes, so size must not
        // exceed 20. Example with size 9: a 5-byte datagram gives total 5, then a 7-byte one has 4
        // bytes copied and ends the loop.
        while (total < size) {
            Arrays.fill(buff, (byte) 0);
            DatagramPacket packet2 = new DatagramPacket(buff, buff.length);
            try {
                socket.receive(packet2);
                if (packet2.getLength() < size - total) {
                    System.arraycopy(packet2.getData(), 0, data, total, packet2.getLength());
                    total += packet2.getLength();
                } else {
                    System.arraycopy(packet2.getData(), 0, data, total, size - total);
                    break;
                }
            } catch (InterruptedIOException e) {
                // Reached on the 5 s receive timeout, since SocketTimeoutException is an
                // InterruptedIOException; the attempt counts as failed.
                return null;
            } catch (IOException e) {
                return null;
            }
        }
        return ByteBuffer.wrap(data);
    }

    public synchronized void stop() {
        if (running && thread != null) {
            // The interrupt is checked only between attempts, so a receive in progress can run
            // until its timeout.
            thread.interrupt();
            stopping = true;
        }
        restart = false;
    }

    private synchronized boolean isStopping() {
        return stopping;
    }

    @Override
    public void run() {
        try {
            socket.connect(InetAddress.getByName(serverIp), port);
            socket.setSoTimeout(5000);
            ByteBuffer bb = null;
            while (true) {
                // Example: three null results raise attempts to 3, and the next pass breaks with
                // bb null.
                if (attempts < 3) {
                    attempts++;
                    bb = sendHandshakeAndReceive(9);
                    if (bb != null) {
                        socketFailed = false;
                        break;
                    }
                } else {
                    break;
                }
                // Thread.interrupted clears the flag; returning here skips all callbacks, though
                // finally still resets running.
                if (Thread.interrupted()) {
                    return;
                }
            }
            if (isStopping()) {
                return;
            }
            if (bb == null) { // no reply after all attempts
                for (ConnectCallback cb : callbacks) {
                    if (socketFailed) {
                        cb.onSocketFailed();
                    } else {
                        cb.onFailed("connect timeout");
                    }
                }
            } else if (isValidResponse(bb, userId)) {
                for (ConnectCallback cb : callbacks) {
                    cb.onConnected();
                }
            } else {
                for (ConnectCallback cb : callbacks) {
                    cb.onFailed("data format not valid");
                }
            }
        } catch (Exception e) {
            if (!isStopping()) {
                for (ConnectCallback cb : callbacks) {
                    cb.onFailed("IO exception");
                }
            }
        } finally {
            // Under the lock, so start and stop see running and restart change together; start
            // re-enters the same monitor from the worker thread and launches a fresh thread with
            // attempts at 0.
            synchronized (this) {
                running = false;
                if (restart) {
                    restart = false;
                    start();
                }
            }
        }
    }

    /**
     * Reads from the buffer's position: opcode 3 is accepted outright; opcode 2 skips a 4-byte int
     * and accepts only if the next int equals userId; any other opcode is rejected.
     */
    public static boolean isValidResponse(ByteBuffer bb, int userId) {
        byte opCode = bb.get();
        switch (opCode) {
            case 3:
                return true;
            case 2:
                bb.getInt();
                int id = bb.getInt();
                if (id == userId) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Layout: opcode byte 1, a constant int, the user id, then the session id; the position is
     * left at 17 for the caller to flip.
     */
    private ByteBuffer buildHandshakePacket() {
        ByteBuffer bb = ByteBuffer.allocate(64);
        bb.put((byte) 1);
        bb.putInt(446687019);
        bb.putInt(userId);
        bb.putLong(sessionId);
        return bb;
    }

    public void addCallback(ConnectCallback cb) {
        if (cb != null) {
            callbacks.add(cb);
        }
    }

    public interface ConnectCallback {
        void onConnected();

        void onFailed(String desc);

        void onSocketFailed();
    }
}
