/*
 * A Wire protobuf enum for the auto-download mode. Each of its three constants carries the wire
 * number 0, 1 or 2, which getValue returns.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.ProtoEnum;

public enum EBabaAutoDownloadType implements ProtoEnum {
    EBabaAutoDownloadType_Never(0),
    EBabaAutoDownloadType_WIFI(1),
    EBabaAutoDownloadType_WIFI_AND_CELLULAR(2);

    private final int value;

    private EBabaAutoDownloadType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
