/*
 * Loads the native bibicodec library when the class initializes and exposes its audio codec init,
 * encode and decode routines as static native methods; the codec work itself is done in native
 * code.
 */
package com.braranor.cocovoice;

import com.obrilia.android.util.AZusLog;

public class BibiCodec {
    public static final String TAG = "BibiCodec";

    static {
        try {
            System.loadLibrary("bibicodec");
            AZusLog.e(TAG,"load bibicodec ok");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            AZusLog.e(TAG,"WARNING: Could not load bibicodec.so");
        }
    }


     public static  native int audio_codec_init(int bitDepth);
     public static  native int audio_encode(
            byte[] in_buf, int samples, int compressedDataLen, byte[] out_buf, int compressedBufSize);
     public static  native int audio_decode( byte[] compressed, int compressedDataLen, int samples,
            byte[] decompressed, int decompressedBufSize);
}
