/*
 * Maps four named constants to fixed protobuf enum numbers from 1 to 4, which getValue returns;
 * UM_GETKEY, for example, gives 3.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.ProtoEnum;

public enum UPLOAD_METHOD_TYPE implements ProtoEnum {
    UM_UPLOAD(1),
    UM_GETPOS(2),
    UM_GETKEY(3),
    UM_ACQUIRE(4);

    private final int value;

    private UPLOAD_METHOD_TYPE(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
