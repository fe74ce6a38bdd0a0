/*
 * Loads the native audio_ns library and exposes a handle-based API: init returns a long handle
 * that process and destroy take as their first argument.
 */
package com.braranor.cocovoice;

import com.obrilia.android.util.AZusLog;

public class TalkieWalkieNs {

    static {
        try {
        	AZusLog.d("TalkieWalkieNs","Trying to load libaudio_ns.so");
            System.loadLibrary("audio_ns");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            AZusLog.e("TalkieWalkieNs","WARNING: Could not load libaudio_ns.so");
        }
    }
    
    public static native long init();
    public static native int process(long pxObj,byte[] data, int size, byte[] outputData);
    public static native int destroy(long pxObj);

}
