package com.braranor.cocovoice.utils.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Finds the device's hardware video encoders.
 */
public class MediaCodecHelper {

    /** The first encoder of the device for mimeType, or null. */
    public static MediaCodecInfo findEncoder(String mimeType) {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The YUV 4:2:0 colour format in which the encoder takes frames of mimeType, or 0 when it takes
     * none of them.
     */
    public static int supportsMimeType(MediaCodecInfo info, String mimeType) {
        MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(mimeType);
        for (int format : capabilities.colorFormats) {
            switch (format) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                    return format;
                default:
                    break;
            }
        }
        return 0;
    }
}
