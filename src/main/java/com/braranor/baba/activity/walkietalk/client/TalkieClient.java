/*
 * Runs a two-way voice session over one UDP socket: 8 kHz mono PCM is captured, passed through a
 * native processor, encoded, optionally AES-encrypted and sent, while incoming packets are
 * decrypted, decoded and played. The constructor builds the ciphers and a callback wrapper, then
 * init() creates the codec, native handle, recorder, track, socket and a ConnectManager that
 * shares the socket. connect() runs the manager's handshake; the first success sets connected and
 * starts a ListenerThread, and startTalking and stopTalking start and interrupt a SpeakerThread.
 * Both threads use one packet layout: a 25-byte header, a payload length int at offset 25 and the
 * payload from offset 29.
 */
package com.braranor.baba.activity.walkietalk.client;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.BibiCodec;
import com.braranor.cocovoice.TalkieWalkieNs;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.utils.HelperFunc;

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

public class TalkieClient implements ITalkieClient {

    private SpeakerThread speaker;
    private ListenerThread listener;
    private ConnectManager connectManager;
    private int recordBufferSize = 0;
    private int readBufferSize = 0;
    private AudioRecord recorder;
    private AudioTrack track;
    private Context context;
    private AudioManager audioManager;
    private DatagramSocket socket;

    /**
     * Largest expected encoded frame, set in createRecorder; it also sizes both threads' packet
     * buffers.
     */
    private int encodedFrameSize = 0;
    private boolean destroyed;
    private int roomId;
    private long userId;
    private String serverIp;
    private int serverPort;

    private ConnectManager.IConnectCallback connectCallback;

    boolean connected = false;
    /**
     * True while a connect() issued after connection is awaiting its reply; the listener then
     * takes a matching packet as that reply.
     */
    public boolean maybeHeartBeat = false;
    private boolean encrypted = false;
    /**
     * Becomes false if cipher setup failed; with encryption on, packets then carry no payload.
     */
    private boolean cipherReady = true;
    private long nativeHandle = 0;
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    /**
     * Encryption is on only if both aesKey and aesIv are non-null; their default-charset bytes
     * become the AES key and CBC IV, and a key or IV length the provider rejects leaves
     * cipherReady false.
     */
    public TalkieClient(final Context context, long userId, int roomId, String serverIp, int port,
                        final ConnectManager.IConnectCallback cb, String aesKey, String aesIv) {
        if (aesKey != null && aesIv != null) {
            encrypted = true;
        }
        if (encrypted) {
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey.getBytes(), "AES");
            IvParameterSpec iv = null;
            try {
                iv = new IvParameterSpec(aesIv.getBytes());
                encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                encryptCipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
                decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                decryptCipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            } catch (NoSuchPaddingException e) {
                cipherReady = false;
            } catch (NoSuchAlgorithmException e) {
                cipherReady = false;
            } catch (InvalidKeyException e) {
                cipherReady = false;
            } catch (InvalidAlgorithmParameterException e) {
                cipherReady = false;
            }
        }

        this.context = context;
        this.roomId = roomId;
        this.userId = userId;
        this.serverIp = serverIp;
        this.serverPort = port;

        // Drops events after destroy(); it runs on the ConnectManager worker or on the listener
        // thread.
        this.connectCallback = new ConnectManager.IConnectCallback() {
            @Override
            public void onConnectSuccess() {
                if (!TalkieClient.this.destroyed) {
                    TalkieClient.this.maybeHeartBeat = false;
                    cb.onConnectSuccess();
                    // Only the first success of a session starts a listener; later heartbeat
                    // successes are only forwarded.
                    if (!connected) {
                        connected = true;
                        startListener();
                    }
                }
            }

            @Override
            public void onConnectFail(String errorInfo) {
                if (!TalkieClient.this.destroyed) {
                    TalkieClient.this.maybeHeartBeat = false;
                    cb.onConnectFail(errorInfo);
                }
            }

            @Override
            public void rebuildSocket() {
                if (!TalkieClient.this.destroyed) {
                    rebuildConnection();
                }
            }
        };

        // Must follow the callback assignment, because init() registers connectCallback with the
        // new ConnectManager.
        init();

    }

    @Override
    public void destroy() {
        // Set first so both thread loops and the callback wrapper stop; closing the socket then
        // makes blocked receive or send calls fail.
        destroyed = true;
        if (null != socket) {
            socket.close();
            socket.disconnect();
            socket = null;
        }
        if (null != speaker) {
            AZusLog.d("TalkieClient", "speeker interrupt");
            speaker.interrupt();
            try {
                // The speaker is joined so its recorder.stop() runs before the recorder is
                // released; the listener is only interrupted.
                speaker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            speaker = null;
        }
        if (null != listener) {
            AZusLog.d("TalkieClient", "listener interrupt");
            listener.interrupt();
            listener = null;
        }
        if (null != recorder) {
            recorder.release();
            recorder = null;
        }
        if (null != track) {
            track.release();
            track = null;
        }
        if (nativeHandle != 0) {
            TalkieWalkieNs.destroy(nativeHandle);
        }
        connected = false;
        maybeHeartBeat = false;
    }

    @Override
    public void startTalking() {
        // Each call creates a new SpeakerThread; calls before the first connection do nothing.
        if (connected) {
            speaker = new SpeakerThread(socket, recorder);
            speaker.start();
        }
    }

    @Override
    public void stopTalking() {
        if (connected && null != speaker) {
            speaker.interrupt();
        }
    }

    @Override
    public void connect() {
        // When already connected this handshake is a heartbeat, and its reply may reach the
        // listener first, because both read the same socket.
        if (connected) {
            maybeHeartBeat = true;
        } else {
            maybeHeartBeat = false;
        }
        connectManager.connect();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * 启动监听线程
     */
    private void startListener() {
        this.listener = new ListenerThread(socket, track);
        // Any throwable escaping the listener's run() ends that thread without further handling.
        listener.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
            }
        });
        listener.start();
    }



    private class SpeakerThread extends Thread {

        private DatagramSocket socket;
        private AudioRecord recorder;
        private ByteBuffer packetBuffer;
        /**
         * Sizes are read when the thread object is built, after createRecorder set them during
         * init().
         */
        private byte[] pcmBuffer = new byte[recordBufferSize];
        private byte[] processedBuffer = new byte[recordBufferSize];
        private int pcmLength = 0;
        private byte[] encodedBuffer = new byte[encodedFrameSize];
        private int encodedLength = 0;

        public SpeakerThread(DatagramSocket socket, AudioRecord recorder) {
            this.socket = socket;
            this.recorder = recorder;
            // Room for the 29-byte header (1 + 4 + 4 + 8 + 8 + 4), the encoded frame and 8 extra
            // bytes.
            packetBuffer = ByteBuffer.allocate(encodedFrameSize + 29 + 8);
        }

        @Override
        public void run() {
            recorder.startRecording();
            while (!this.isInterrupted() && !TalkieClient.this.destroyed) {
                try {
                    // Blocks until up to recordBufferSize bytes are read; negative AudioRecord
                    // error codes skip the frame.
                    this.pcmLength = recorder.read(pcmBuffer, 0, recordBufferSize);
                    AZusLog.i("TalkieClient", "Speeker read from Audio: " + pcmLength);
                    if (pcmLength >= 0) {
                        // processedBuffer, not the raw pcmBuffer, is what the encoder reads.
                        TalkieWalkieNs.process(nativeHandle, pcmBuffer, pcmLength, processedBuffer);
                        encodedLength = BibiCodec.audio_encode(processedBuffer, 0, pcmLength,
                                encodedBuffer, 0);
                        AZusLog.i("TalkieClient", "encodeSize: " + encodedLength);
                        ByteBuffer bb = buildPacket(encodedBuffer, encodedLength);
                        bb.flip();
                        AZusLog.i("TalkieClient", "Voice send[encoded]: " + bb.remaining());
                        sendPacket(bb.array(), bb.remaining());
                    }
                } catch (Exception e) {
                    AZusLog.d("TalkieClient", "speeeker thread exception");
                }
            }
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
            }
        }

        private ByteBuffer buildPacket(byte[] data, int length) {
            // The sender id comes from the logged-in user, not from the userId given to the
            // constructor.
            long uid = LoginedUserMgr.getCurrentLoginedUser().getUserId();
            packetBuffer.clear();
            packetBuffer.put((byte) TalkieConstant.UDP_TYPE_VOICE);
            packetBuffer.putInt(ConnectManager.MAGIC_NUMBER);
            packetBuffer.putInt(TalkieClient.this.roomId);
            packetBuffer.putLong(uid);
            // Eight zero bytes finish the 25-byte header that decodePacket skips.
            packetBuffer.putLong(0);
            if (encrypted) {
                // With encryption unavailable or failing, a zero length and no payload are sent,
                // and decodePacket drops such packets.
                if (!cipherReady) {
                    packetBuffer.putInt(0);
                    return packetBuffer;
                }
                byte[] encodedData = null;
                try {
                    // doFinal returns the cipher to its initialised state, so each packet is
                    // encrypted on its own with the same key and IV.
                    encodedData = TalkieClient.this.encryptCipher.doFinal(data, 0, length);
                } catch (IllegalBlockSizeException e) {
                    packetBuffer.putInt(0);
                    return packetBuffer;
                } catch (BadPaddingException e) {
                    packetBuffer.putInt(0);
                    return packetBuffer;
                }
                packetBuffer.putInt(encodedData.length);
                packetBuffer.put(encodedData, 0, encodedData.length);
            } else {
                packetBuffer.putInt(length);
                packetBuffer.put(data, 0, length);
            }
            return packetBuffer;
        }

        private void sendPacket(byte[] data, int length) {
            // No address is set because ConnectManager.run() connected the socket to the server; a
            // failed send loses the packet.
            DatagramPacket packet = new DatagramPacket(data, length);
            try {
                TalkieClient.this.socket.send(packet);
            } catch (IOException e) {
            }

        }
    }

    private class ListenerThread extends Thread {
        private DatagramSocket socket;
        private AudioTrack track;

        int receivedLength = 0;

        private int decodedLength = 0;
        private byte[] pcmOut = new byte[readBufferSize];
        private byte[] packetBuffer = new byte[encodedFrameSize + 29 + 8];
        byte[] receiveBuffer = new byte[encodedFrameSize + 29 + 8];

        public ListenerThread(DatagramSocket socket, AudioTrack track) {
            this.socket = socket;
            this.track = track;
        }


        /**
         * Copies at most dataLength bytes of one datagram and returns that count, or -1 when
         * receive throws, for example after destroy() closes the socket. Example: a 40-byte
         * datagram with dataLength 493 returns 40.
         */
        public int receivePacket(byte[] buffer, int dataLength) {
            int result = -1;
            try {
                Arrays.fill(packetBuffer, (byte) 0);
                DatagramPacket packetRsponse = new DatagramPacket(packetBuffer,
                        packetBuffer.length);
                TalkieClient.this.socket.receive(packetRsponse);
                if (dataLength <= packetRsponse.getLength()) {
                    System.arraycopy(packetBuffer, 0, buffer, 0, dataLength);
                    result = dataLength;
                } else {
                    System.arraycopy(packetBuffer, 0, buffer, 0, packetRsponse.getLength());
                    result = packetRsponse.getLength();
                }
            } catch (Exception e) {
                AZusLog.d("TalkieClient", "listener thread receive exception");
            }
            return result;
        }

        /**
         * 判断收到的包是否为连接(心跳)响应
         */
        private boolean isHeartBeatResponse(byte[] data, int length) {
            boolean result = false;
            // Voice packets also pass checkConnectionResponseValid, so while maybeHeartBeat is
            // set, any voice packet of 5 or more bytes counts as the reply.
            if (length >= 5) {
                result = ConnectManager.checkConnectionResponseValid(ByteBuffer.wrap(data, 0, length), roomId);
            }
            return result;
        }

        @Override
        public void run() {
            track.play();
            while (!this.isInterrupted() && !TalkieClient.this.destroyed) {
                try {
                    receivedLength = receivePacket(receiveBuffer, receiveBuffer.length);
                    AZusLog.i("TalkieClient", "Listener receive[encoded]: " + receivedLength);
                    if (receivedLength > 0) {
                        // The reply is consumed here; interrupting the manager sets its stopping
                        // flag, so its still-running worker ends without a timeout report.
                        if (maybeHeartBeat && isHeartBeatResponse(receiveBuffer, receivedLength)) {
                            connectCallback.onConnectSuccess();
                            if (connectManager != null) {
                                connectManager.interrupt();
                            }
                            continue;
                        }
                        // Null means the packet was too short, had zero length or failed
                        // decryption, so nothing is played.
                        byte[] decodedContent = decodePacket(receiveBuffer, 0, receivedLength);
                        if (decodedContent == null) {
                            continue;
                        }
                        if (!TalkieClient.this.destroyed) {
                            decodedLength = BibiCodec.audio_decode(decodedContent, 0, decodedContent.length, pcmOut, 0);
                            AZusLog.i("TalkieClient", "Voice write to Audio[decoded]: " + decodedLength);
                            track.write(pcmOut, 0, decodedLength);
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    AZusLog.d("TalkieClient", "listener thread exception");
                }
            }
            try {
                track.stop();
            } catch (Exception e) {
                AZusLog.d("TalkieClient", "play stop exception");
            }
        }
    }

    /**
     * As a side effect sets recordBufferSize, readBufferSize and encodedFrameSize, which both
     * thread classes use for their buffers.
     */
    private AudioRecord createRecorder() {
        int sampleRateInHz = 8000;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioSource = MediaRecorder.AudioSource.DEFAULT;
        recordBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        // Example: a minimum of 1000 leaves 40 over 320, so 280 is added, giving 1280.
        if (recordBufferSize % 320 != 0) {
            // 保证rawAudio都是完整20ms帧(320字节)
            recordBufferSize += (320 - recordBufferSize
                    % 320);
        }
        // 解码输出缓冲至少3840字节
        if (recordBufferSize < 3840) {
            readBufferSize = 3840;
        } else {
            readBufferSize = recordBufferSize;
        }

        // Example: readBufferSize 3840 gives 3840 * 76 / 640 = 456 bytes.
        encodedFrameSize = readBufferSize * 76 / 640;
        return new AudioRecord(audioSource, sampleRateInHz, channelConfig,
                audioFormat, recordBufferSize);
    }

    /**
     * Retries without delay until a socket on a free local port is created, so it never returns
     * null.
     */
    private DatagramSocket createSocket() {
        if (null != socket){
            return socket;
        }
        while (null == socket) {
            try {
                socket = new DatagramSocket();
            } catch (SocketException e) {
                if (null != socket) {
                    socket.close();
                    socket = null;
                }
            }
        }
        return socket;
    }

    private void init() {
        BibiCodec.audio_codec_init(20);
        // Handle passed to the native processor in SpeakerThread and freed in destroy().
        nativeHandle = TalkieWalkieNs.init();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        recorder = createRecorder();

        int bufferSizeInBytes = AudioTrack.getMinBufferSize(
                8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // The playback buffer is ten times the minimum, in stream mode, with the same 8 kHz 16-bit
        // mono format as capture.
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes * 10,
                AudioTrack.MODE_STREAM);
        track.setStereoVolume(1.0f, 1.0f);

        socket = createSocket();

        // The manager shares this socket, so the connect it makes also targets the speaker's sends
        // and the listener's receives.
        connectManager = new ConnectManager(socket,userId,roomId,serverIp,serverPort);
        connectManager.addConnectCallback(connectCallback);
    }

    /**
     * Runs on the ConnectManager worker after a send SocketException and does nothing without
     * network access; it stops the listener, replaces the socket and clears connected, so the next
     * success starts a listener on the new socket.
     */
    private void rebuildConnection() {
        if (HelperFunc.hasInternet()) {  //有网络时才处理
            if (null != listener) {
                AZusLog.d("TalkieClient", "listener interrupt");

                listener.interrupt();
                listener = null;
            }
            if (null != socket) {
                socket.disconnect();
                socket.close();
                socket = null;
            }
            connected = false;
            maybeHeartBeat = false;
            socket = createSocket();
            connectManager.setDatagramSocket(socket);
        }
    }

    /**
     * Expects buildPacket's layout. Example: length 100 with a length field of 60 passes (25 + 60
     * + 4 = 89 <= 100) and returns bytes 29..88, decrypted when encryption is on.
     */
    private byte[] decodePacket(byte[] data, int offset, int length) {
        byte[] result = null;
        if (25 + offset + 4 > length) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.wrap(data, 0, length);
        int decryptedLength = bb.getInt(25 + offset);
        if (decryptedLength != 0 && 25 + decryptedLength + 4 + offset <= length) {
            if (encrypted) {
                if (!cipherReady) {
                    return null;
                }
                try {
                    result = this.decryptCipher.doFinal(data,
                            25 + 4 + offset, decryptedLength);
                } catch (IllegalBlockSizeException e) {
                    result = null;
                } catch (BadPaddingException e) {
                    result = null;
                }
            } else {
                result = new byte[decryptedLength];
                Arrays.fill(result, (byte)0);
                System.arraycopy(data, 25 + 4 + offset, result, 0, decryptedLength);
            }
        }
        return result;
    }
}
