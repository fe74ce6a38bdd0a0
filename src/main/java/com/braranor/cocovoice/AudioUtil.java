package com.braranor.cocovoice;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.obrilia.android.util.AZusLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Encodes recorded voice (8 kHz, 16-bit, mono PCM) into an AMR-NB file, the format of voice
 * messages. init opens an encoder for a file and returns its handle; processAndEncode feeds it
 * PCM; destroy flushes it and closes the file. Callers hold getLocker() around each call.
 */
public final class AudioUtil {

    private static final String TAG = "AudioUtil";
    private static final String MIME_AMR_NB = "audio/3gpp";
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    private static final int SAMPLE_RATE = 8000;
    private static final int BIT_RATE = 12200;
    private static final long TIMEOUT_US = 10000;

    private static final Object locker = new Object();
    private static final Map<Integer, Encoder> encoders = new HashMap<Integer, Encoder>();
    private static int nextHandle = 1;

    private AudioUtil() {
    }

    public static Object getLocker() {
        return locker;
    }

    /**
     * @return the encoder's handle, or a negative value when the encoder or the file cannot be
     *         opened
     */
    public static int init(String outputPath) {
        Encoder encoder = new Encoder();
        try {
            encoder.out = new FileOutputStream(outputPath);
            encoder.out.write(AMR_HEADER);
            MediaFormat format = MediaFormat.createAudioFormat(MIME_AMR_NB, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            encoder.codec = MediaCodec.createEncoderByType(MIME_AMR_NB);
            encoder.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.codec.start();
        } catch (Exception e) {
            AZusLog.e(TAG, e);
            encoder.release();
            return -1;
        }
        int handle = nextHandle++;
        encoders.put(handle, encoder);
        return handle;
    }

    /**
     * Encodes len bytes of PCM.
     *
     * @return the number of bytes written to the file, or a negative value on an error
     */
    public static int processAndEncode(int handle, byte[] data, int len) {
        Encoder encoder = encoders.get(handle);
        if (encoder == null) {
            return -1;
        }
        try {
            int offset = 0;
            int written = 0;
            while (offset < len) {
                int inIndex = encoder.codec.dequeueInputBuffer(TIMEOUT_US);
                if (inIndex >= 0) {
                    ByteBuffer input = encoder.codec.getInputBuffers()[inIndex];
                    input.clear();
                    int count = Math.min(input.remaining(), len - offset);
                    input.put(data, offset, count);
                    encoder.codec.queueInputBuffer(inIndex, 0, count, encoder.presentationUs, 0);
                    // 2 bytes a sample
                    encoder.presentationUs += count * 1000000L / (SAMPLE_RATE * 2);
                    offset += count;
                }
                written += drain(encoder, false);
            }
            return written;
        } catch (Exception e) {
            AZusLog.e(TAG, e);
            return -1;
        }
    }

    /**
     * Writes what the encoder still holds and closes the file.
     */
    public static void destroy(int handle) {
        Encoder encoder = encoders.remove(handle);
        if (encoder == null) {
            return;
        }
        try {
            int inIndex = encoder.codec.dequeueInputBuffer(TIMEOUT_US);
            if (inIndex >= 0) {
                encoder.codec.queueInputBuffer(inIndex, 0, 0, encoder.presentationUs,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(encoder, true);
        } catch (Exception e) {
            AZusLog.e(TAG, e);
        }
        encoder.release();
    }

    /**
     * Writes the encoded frames that are ready; with untilEnd, waits for the end of the stream.
     */
    private static int drain(Encoder encoder, boolean untilEnd) throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int written = 0;
        // At the end, waits at most about a second for the last frames.
        int waits = 0;
        while (true) {
            int outIndex = encoder.codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEnd || ++waits > 100) {
                    return written;
                }
                continue;
            }
            if (outIndex < 0) {
                // format or buffers changed
                continue;
            }
            ByteBuffer output = encoder.codec.getOutputBuffers()[outIndex];
            if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                byte[] frame = new byte[info.size];
                output.position(info.offset);
                output.get(frame);
                encoder.out.write(frame);
                written += frame.length;
            }
            encoder.codec.releaseOutputBuffer(outIndex, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                return written;
            }
        }
    }

    private static final class Encoder {
        MediaCodec codec;
        FileOutputStream out;
        long presentationUs;

        void release() {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (Exception e) {
                    // not started
                }
                codec.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AZusLog.e(TAG, e);
                }
            }
        }
    }
}
