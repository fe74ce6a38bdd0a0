/*
 * Runs a two-way push-to-talk voice link over one UDP socket. Microphone PCM is captured, run
 * through a native processor, encoded, optionally AES-encrypted, given a 29-byte header and sent.
 * A listener thread receives packets, unwraps and decodes them, and plays them. The constructor
 * builds the audio devices, the socket and a UdpConnector, and routes connector events through a
 * wrapper that ignores them once stop has run. The first onConnected starts the listener, pause
 * and resume start and interrupt the capture thread, and a socket failure triggers reconnect,
 * which swaps in a fresh socket. The flags active, speaking and destroyed are shared by the
 * caller's thread, both worker threads and the callbacks.
 */
package com.braranor.baba.activity.walkietalk.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.BibiCodec;
import com.braranor.cocovoice.TalkieWalkieNs;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WalkieTalkieClient implements CallControl {

    private static final String TAG = "TalkieClient";

    private DatagramSocket socket;

    private UdpConnector sender;

    private SpeakerThread speakerThread;

    private ListenerThread listenerThread;

    private Context context;

    private int sessionId;

    private long conversationId;

    private String ticket;

    private int mode;

    private AudioRecord recorder;

    /**
     * Capture size in bytes, set by createRecorder and rounded up to whole 320-byte frames; the
     * speaker thread reads this many bytes on each pass.
     */
    private int recordBufferSize = 0;

    /**
     * Expected encoded size of frameBytes of PCM; packet buffers are this plus the 29-byte header
     * plus 8 bytes.
     */
    private int encodedSize = 0;

    /**
     * PCM bytes per decoded frame, never below 3840; it sizes the listener's decode buffer.
     */
    private int frameBytes = 0;

    private AudioTrack player;

    /**
     * Set by the first onConnected so the listener starts only once; reconnect and stop clear it.
     */
    boolean active = false;

    /**
     * While set, the listener treats a valid connector response as confirmation of the link rather
     * than as voice.
     */
    public boolean speaking = false;

    private UdpConnector.ConnectCallback controlListener;

    private AudioManager audioManager;

    /**
     * True only when both a key and an IV were given; payloads are then encrypted on send and
     * decrypted on receipt with AES/CBC/PKCS5Padding.
     */
    private boolean encrypted = false;

    /**
     * Cleared if cipher setup throws; with encryption on and this false, outgoing packets carry
     * length 0 and no payload, and incoming payloads are dropped.
     */
    private boolean cipherOk = true;

    /**
     * Handle from TalkieWalkieNs.init; zero means stop has nothing native to destroy.
     */
    private volatile Long nativeHandle = 0l;

    /**
     * Set first by stop; the worker loops and connector callbacks check it to wind down.
     */
    private boolean destroyed;

    private Cipher encryptCipher;

    private Cipher decryptCipher;

    public WalkieTalkieClient(Context context, long conversationId, int sessionId, String ticket,
                              int mode, final UdpConnector.ConnectCallback callback, String securityKey, String iv) {
        this.encrypted = securityKey != null && iv != null;
        if (this.encrypted) {
            SecretKeySpec keySpec = new SecretKeySpec(securityKey.getBytes(), "AES");
            try {
                IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
                this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Mode 1 is Cipher.ENCRYPT_MODE and 2 is DECRYPT_MODE; both ciphers share the raw
                // String bytes as key and IV, so lengths that are not valid for AES make init
                // throw and cipherOk is cleared.
                this.encryptCipher.init(1, keySpec, ivSpec);
                this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                this.decryptCipher.init(2, keySpec, ivSpec);
            } catch (NoSuchPaddingException e) {
                this.cipherOk = false;
            } catch (NoSuchAlgorithmException e) {
                this.cipherOk = false;
            } catch (InvalidKeyException e) {
                this.cipherOk = false;
            } catch (InvalidAlgorithmParameterException e) {
                this.cipherOk = false;
            }
        }

        this.context = context;
        this.sessionId = sessionId;
        this.conversationId = conversationId;
        this.ticket = ticket;
        this.mode = mode;
        // Wraps the caller's callback: every event is ignored after stop, and speaking is cleared
        // before onConnected or onFailed is forwarded.
        this.controlListener = new UdpConnector.ConnectCallback() {
            @Override
            public void onConnected() {
                if (WalkieTalkieClient.this.destroyed) {
                    return;
                }

                WalkieTalkieClient.this.speaking = false;
                callback.onConnected();
                // Only the first confirmation after construction or after a reconnect starts a
                // listener thread.
                if (!WalkieTalkieClient.this.active) {
                    WalkieTalkieClient.this.active = true;
                    WalkieTalkieClient.this.startListener();
                }
            }

            @Override
            public void onFailed(String reason) {
                if (WalkieTalkieClient.this.destroyed) {
                    return;
                }

                WalkieTalkieClient.this.speaking = false;
                callback.onFailed(reason);
            }

            @Override
            public void onSocketFailed() {
                if (WalkieTalkieClient.this.destroyed) {
                    return;
                }

                // Socket errors are handled here by reconnecting and are not forwarded to the
                // caller.
                WalkieTalkieClient.this.reconnect();
            }
        };
        // Runs last so the wrapper exists before it is registered with the connector.
        this.initialize();
    }

    @Override
    public void stop() {
        // Set before teardown so the worker loops and callbacks stop using the resources being
        // released.
        destroyed = true;
        if (this.socket != null) {
            // Closing the socket makes a receive blocked in the listener throw, so its loop can
            // see destroyed and exit.
            this.socket.close();
            this.socket.disconnect();
            this.socket = null;
        }

        if (this.speakerThread != null) {
            AZusLog.d(TAG, "speeker interrupt");
            this.speakerThread.interrupt();
            try {
                // Waits for the capture loop to end so the recorder is not released mid-read; if
                // this wait is interrupted, the interrupt status is restored.
                this.speakerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            this.speakerThread = null;
        }

        if (this.listenerThread != null) {
            AZusLog.d(TAG, "listener interrupt");
            // The listener is interrupted without waiting for it; it ends once its receive fails
            // on the closed socket.
            this.listenerThread.interrupt();
            this.listenerThread = null;
        }

        if (this.recorder != null) {
            this.recorder.release();
            this.recorder = null;
        }

        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
        AZusLog.i(TAG, "----------destroy--0000000--->");
        // Native state is freed only if init returned a non-zero handle.
        if (0l != nativeHandle) {
            AZusLog.i(TAG, "----------destroy--111111--->" + nativeHandle);
            TalkieWalkieNs.destroy(nativeHandle);
            AZusLog.i(TAG, "----------destroy--222222--->" + nativeHandle);
        }

        this.active = false;
        this.speaking = false;
    }

    @Override
    public void pause() {
        // Does nothing before the first connection; otherwise each call starts a new thread that
        // captures, encodes and sends microphone audio on the current socket.
        if (!this.active) {
            return;
        }

        this.speakerThread = new SpeakerThread(socket, recorder);
        this.speakerThread.start();
    }

    @Override
    public void resume() {
        if (!this.active) {
            return;
        }

        // Interrupting ends the capture loop, which then stops the recorder.
        if (speakerThread != null) {
            this.speakerThread.interrupt();
        }
    }

    @Override
    public void start() {
        // speaking copies whether the link is already up, then the connector is started.
        if (this.active) {
            this.speaking = true;
        } else {
            this.speaking = false;
        }
        this.sender.start();
    }

    private void startListener() {
        this.listenerThread = new ListenerThread(socket, player);
        // Exceptions escaping the listener are swallowed, so it can die without any report.
        this.listenerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
            }
        });
        this.listenerThread.start();
    }

    private AudioRecord createRecorder() {
        // At 8000 Hz mono 16-bit, a 320-byte frame is 160 samples, or 20 ms.
        this.recordBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // round the buffer up to a whole number of 320-byte frames
        if (this.recordBufferSize % 320 != 0) {
            this.recordBufferSize += (320 - this.recordBufferSize % 320);
        }
        // Example: a 640-byte minimum stays 640, so frameBytes becomes 3840 and encodedSize is
        // 3840*76/640 = 456; a 4000-byte minimum rounds up to 4160, which also becomes frameBytes,
        // giving encodedSize 494.
        if (this.recordBufferSize < 3840) {
            this.frameBytes = 3840;
        } else {
            this.frameBytes = this.recordBufferSize;
        }
        this.encodedSize = this.frameBytes * 76 / 640;
        return new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, this.recordBufferSize);
    }

    private DatagramSocket openSocket() {
        if (socket != null) {
            return socket;
        }

        // Retries with no delay until a socket opens, so this blocks for as long as creation keeps
        // failing.
        while (this.socket == null) {
            try {
                this.socket = new DatagramSocket();
            } catch (SocketException ex) {
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
            }
        }
        return this.socket;
    }

    private void initialize() {
        // Order matters: createRecorder sets the sizes that the worker threads read when they
        // allocate their buffers, and the socket must exist before the connector is built on it.
        BibiCodec.audio_codec_init(20);
        AZusLog.i(TAG, "----------init--0000000--->");
        this.nativeHandle = TalkieWalkieNs.init();
        AZusLog.i(TAG, "----------init--1111111--->");
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.recorder = createRecorder();
        int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The playback buffer is ten times the minimum, on the music stream.
        player = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 10, AudioTrack.MODE_STREAM);
        player.setStereoVolume(1f, 1f);
        this.socket = openSocket();
        this.sender = new UdpConnector(this.socket, conversationId, sessionId, ticket, mode);
        this.sender.addCallback(this.controlListener);

    }

    private void reconnect() {
        // Without a network the broken socket and listener are left as they are.
        if (!AppUtils.isNetworkAvailable()) {
            return;
        }
        if (this.listenerThread != null) {
            AZusLog.d(TAG, "listener interrupt");
            this.listenerThread.interrupt();
            this.listenerThread = null;
        }

        if (this.socket != null) {
            this.socket.disconnect();
            this.socket.close();
            this.socket = null;
        }

        // Clearing active lets the next onConnected start a listener on the new socket.
        this.active = false;
        this.speaking = false;
        this.socket = openSocket();
        // The same connector is reused with the new socket rather than rebuilt.
        this.sender.setSocket(this.socket);
    }

    // Packet layout: 29-byte header whose last int (at offset 25) is the payload length, then the payload.
    private byte[] extractPayload(byte[] byteBuffer, int offset, int length) {
        // Drops buffers too short for the header, a zero length (what buildPacket writes when
        // encryption is unusable) and a length past the received bytes; with 100 bytes at offset
        // 0, a length of 71 fits exactly (29 + 71) but 72 is dropped.
        if (offset + 29 > length) {
            return null;
        } else {
            ByteBuffer wrapped = ByteBuffer.wrap(byteBuffer, 0, length);
            // ByteBuffer reads big-endian by default, matching how buildPacket writes the length.
            int payloadLen = wrapped.getInt(offset + 25);
            if (payloadLen == 0) {
                return null;
            } else if (payloadLen + 29 + offset > length) {
                return null;
            } else {
                if (this.encrypted) {
                    if (!this.cipherOk) {
                        return null;
                    }
                    try {
                        // Decryption errors drop this packet instead of ending the listener.
                        return this.decryptCipher.doFinal(byteBuffer, offset + 29, payloadLen);
                    } catch (IllegalBlockSizeException ex) {
                        return null;
                    } catch (BadPaddingException ex) {
                        return null;
                    }
                } else {
                    // The payload is copied out because the receive buffer is overwritten by the
                    // next packet.
                    byte[] payload = new byte[payloadLen];
                    Arrays.fill(payload, (byte) 0);
                    System.arraycopy(byteBuffer, offset + 29, payload, 0, payloadLen);
                    return payload;
                }
            }
        }
    }

    private class ListenerThread extends Thread {
        DatagramSocket socket;

        AudioTrack player;

        int receivedLength = 0;

        private int decodedLength = 0;

        private byte[] decodedPcm = new byte[frameBytes];

        /**
         * Sized from encodedSize when the thread is built, so createRecorder must have run first;
         * a longer datagram is cut to this length by receive.
         */
        private byte[] packetBuffer = new byte[encodedSize + 29 + 8];
        byte[] receiveBuffer = new byte[encodedSize + 29 + 8];

        public ListenerThread(DatagramSocket socket, AudioTrack player) {
            this.socket = socket;
            this.player = player;
        }


        /**
         * Receives on the client's current socket rather than the one passed to the constructor,
         * and copies at most bufferLength bytes; any exception, including a closed socket, returns
         * -1.
         */
        public int receivePacket(byte[] receiveBuffer, int bufferLength) {
            DatagramPacket receivePacket;
            try {
                int copied;
                Arrays.fill(this.packetBuffer, (byte) 0);
                receivePacket = new DatagramPacket(this.packetBuffer, this.packetBuffer.length);
                WalkieTalkieClient.this.socket.receive(receivePacket);
                if (bufferLength <= receivePacket.getLength()) {
                    System.arraycopy(this.packetBuffer, 0, receiveBuffer, 0, bufferLength);
                    copied = bufferLength;
                } else {
                    copied = receivePacket.getLength();
                    System.arraycopy(this.packetBuffer, 0, receiveBuffer, 0, copied);
                }

                return copied;
            } catch (Exception ex) {
                AZusLog.d(TAG, "listener thread receive exception");
                return -1;
            }

        }

        private boolean isControlPacket(byte[] receiveBuffer, int receivedLength) {
            // Packets under 5 bytes are never control responses; otherwise UdpConnector decides,
            // using this session id.
            if (receivedLength < 5) {
                return false;
            } else {
                ByteBuffer byteBuffer = ByteBuffer.wrap(receiveBuffer, 0, receivedLength);
                return UdpConnector.isValidResponse(byteBuffer, sessionId);
            }
        }

        @Override
        public void run() {
            this.player.play();

            while (!this.isInterrupted() && !destroyed) {
                try {
                    this.receivedLength = this.receivePacket(this.receiveBuffer, this.receiveBuffer.length);
                    AZusLog.i(TAG, "Listener receive[encoded]: " + this.receivedLength);
                    if (this.receivedLength <= 0) {
                        continue;
                    }

                    // While speaking, a connector response confirms the link: onConnected clears
                    // speaking, the connector is stopped and the packet is not played.
                    if (WalkieTalkieClient.this.speaking && isControlPacket(receiveBuffer, receivedLength)) {
                        controlListener.onConnected();
                        if (sender != null) {
                            sender.stop();
                        }
                        continue;
                    }

                    byte[] payload = WalkieTalkieClient.this.extractPayload(this.receiveBuffer, 0, this.receivedLength);
                    if (payload == null) {
                        continue;
                    }

                    // Checked again so nothing is decoded or written to the player once stop has
                    // begun.
                    if (!destroyed) {
                        this.decodedLength = BibiCodec.audio_decode(payload, 0, payload.length, this.decodedPcm, 0);
                        AZusLog.i(TAG, "Voice write to Audio[decoded]: " + this.decodedLength);
                        this.player.write(this.decodedPcm, 0, this.decodedLength);
                        continue;
                    }
                    break;
                } catch (Exception ex) {
                    AZusLog.d(TAG, "listener thread exception");
                }
            }

            // Errors from stopping the player, such as after stop released it, are only logged.
            try {
                this.player.stop();
            } catch (Exception ex) {
                AZusLog.d(TAG, "play stop exception");
            }
        }

    }

    private class SpeakerThread extends Thread {
        /**
         * Each buffer holds one read of recordBufferSize bytes; processedPcm receives the native
         * processor's output.
         */
        private byte[] pcmBuffer = new byte[recordBufferSize];

        private byte[] processedPcm = new byte[recordBufferSize];

        private DatagramSocket socket;

        private AudioRecord recorder;

        private int readCount = 0;

        private byte[] encodedBuffer = new byte[encodedSize];

        private int encodedLength = 0;

        private ByteBuffer packetBuffer;

        public SpeakerThread(DatagramSocket socket, AudioRecord recorder) {
            this.socket = socket;
            this.recorder = recorder;
            this.packetBuffer = ByteBuffer.allocate(encodedSize + 29 + 8);
        }

        @Override
        public void run() {
            this.recorder.startRecording();
            while (!this.isInterrupted() && !destroyed) {
                try {
                    this.readCount = this.recorder.read(this.pcmBuffer, 0, recordBufferSize);
                    AZusLog.i(TAG, "Speeker read from Audio: " + this.readCount);
                    // Negative values are AudioRecord error codes and are skipped; each other read
                    // is processed, encoded and sent as one datagram.
                    if (this.readCount >= 0) {
                        TalkieWalkieNs.process(nativeHandle, this.pcmBuffer, this.readCount, this.processedPcm);
                        this.encodedLength = BibiCodec.audio_encode(this.processedPcm, 0, this.readCount, this.encodedBuffer, 0);
                        AZusLog.i(TAG, "encodeSize: " + this.encodedLength);
                        ByteBuffer packet = this.buildPacket(this.encodedBuffer, this.encodedLength);
                        // flip moves the limit to the bytes written and the position to 0, so
                        // remaining is the packet length and the backing array is sent from its
                        // start.
                        packet.flip();
                        AZusLog.i(TAG, "Voice send[encoded]: " + packet.remaining());
                        this.sendPacket(packet.array(), packet.remaining());
                    }
                } catch (Exception e) {
                    AZusLog.d(TAG, "speeeker thread exception");
                }
            }

            try {
                // stop throws if the recorder is uninitialized or already released; that is
                // ignored.
                this.recorder.stop();
            } catch (IllegalStateException ex) {
            }

        }

        /**
         * Header: a 1-byte type, a fixed int, the session id, the current user's id and a zero
         * long, then the int payload length at offset 25, 29 bytes in all, followed by the
         * payload.
         */
        private ByteBuffer buildPacket(byte[] buffer, int length) {
            long userId = LoginedUserManager.getCurrentUser().getUserId();
            this.packetBuffer.clear();
            this.packetBuffer.put((byte) 3);
            this.packetBuffer.putInt(446687019);
            this.packetBuffer.putInt(sessionId);
            this.packetBuffer.putLong(userId);
            this.packetBuffer.putLong(0L);
            // If encryption is on but unusable or fails, a header with length 0 is sent, which
            // receivers discard.
            if (encrypted) {
                if (!cipherOk) {
                    this.packetBuffer.putInt(0);
                    return this.packetBuffer;
                }
                byte[] encrypted = null;
                try {
                    encrypted = encryptCipher.doFinal(buffer, 0, length);
                } catch (IllegalBlockSizeException ex) {
                    this.packetBuffer.putInt(0);
                    return this.packetBuffer;
                } catch (BadPaddingException ex) {
                    this.packetBuffer.putInt(0);
                    return this.packetBuffer;
                }
                this.packetBuffer.putInt(encrypted.length);
                this.packetBuffer.put(encrypted, 0, encrypted.length);
            } else {
                this.packetBuffer.putInt(length);
                this.packetBuffer.put(buffer, 0, length);
            }
            return this.packetBuffer;
        }

        private void sendPacket(byte[] buffer, int length) {
            // No address is set, so sending relies on the socket already being connected; an
            // IOException loses the frame without any report.
            DatagramPacket packet = new DatagramPacket(buffer, length);

            try {
                WalkieTalkieClient.this.socket.send(packet);
            } catch (IOException ex) {
                ;
            }
        }

    }
}
