package com.braranor.baba.activity.walkietalk;

import com.braranor.cocovoice.TalkieWalkieNs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the walkie-talkie's native noise suppression (libaudio_ns.so, a device library
 * that the tests can't load): a handle per init, and the sound passes through unchanged.
 */
@Implements(TalkieWalkieNs.class)
public class ShadowTalkieWalkieNs {

    private static long handles;

    @Implementation
    public static synchronized long init() {
        return ++handles;
    }

    @Implementation
    public static int process(long pxObj, byte[] data, int size, byte[] outputData) {
        return ShadowBibiCodec.copy(data, size, outputData);
    }

    @Implementation
    public static int destroy(long pxObj) {
        return 0;
    }
}
