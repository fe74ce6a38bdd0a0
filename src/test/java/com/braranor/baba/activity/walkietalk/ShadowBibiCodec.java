package com.braranor.baba.activity.walkietalk;

import com.braranor.cocovoice.BibiCodec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the walkie-talkie's native audio codec (libbibicodec.so, a device library that
 * the tests can't load): the "compressed" audio is the PCM itself, so what one side records is
 * what the other side plays. The length to code comes third, as the app calls it.
 */
@Implements(BibiCodec.class)
public class ShadowBibiCodec {

    @Implementation
    public static int audio_codec_init(int bitDepth) {
        return 0;
    }

    @Implementation
    public static int audio_encode(byte[] in_buf, int samples, int compressedDataLen, byte[] out_buf, int compressedBufSize) {
        return copy(in_buf, compressedDataLen, out_buf);
    }

    @Implementation
    public static int audio_decode(byte[] compressed, int compressedDataLen, int samples, byte[] decompressed, int decompressedBufSize) {
        return copy(compressed, samples, decompressed);
    }

    static int copy(byte[] from, int length, byte[] to) {
        int n = Math.max(0, Math.min(length, Math.min(from.length, to.length)));
        System.arraycopy(from, 0, to, 0, n);
        return n;
    }
}
