package com.braranor.cocovoice.utils.video;

import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;

/**
 * The codec compression that VideoCompressQueue tries before VideoClipper: the same work as
 * VideoManager.clipAndScale.
 */
public class MediaCodecHelper {

    private static MediaCodecHelper instance;

    public static synchronized MediaCodecHelper getInstance() {
        if (instance == null) {
            instance = new MediaCodecHelper();
        }
        return instance;
    }

    /** @return false when the codecs can't do it; local16mpath and videosize are set otherwise */
    public boolean tryCompress(ShortVideoBlob blob) {
        return VideoManager.getInstance().clipAndScale(blob);
    }
}
