/*
 * A Wire protobuf enum of media kinds for the auto-download settings. getValue gives each
 * constant's wire number, 0 to 5.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.ProtoEnum;

public enum EBabaAutoDownloadSettingType implements ProtoEnum {
    EBabaAutoDownloadSettingType_PHOTO(0),
    EBabaAutoDownloadSettingType_VIDEO(1),
    EBabaAutoDownloadSettingType_FULL_IMAGE(2),
    EBabaAutoDownloadSettingType_GIF(3),
    EBabaAutoDownloadSettingType_MUSIC(4),
    EBabaAutoDownloadSettingType_FILE(5);

    /**
     * The number written on the wire. It must stay fixed even if the constants are reordered.
     */
    private final int value;

    private EBabaAutoDownloadSettingType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
