/*
 * Protobuf enum with two constants whose wire numbers, 1 and 2, are returned by getValue; no
 * constant maps to 0.
 */
package com.selvevik.javaserver.websession.proto;

import com.squareup.wire.ProtoEnum;

public enum WebSessionType implements ProtoEnum {
    WEB_SESSION_TYPE_P2P(1),
    WEB_SESSION_TYPE_GROUP(2);

    private final int value;

    private WebSessionType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
