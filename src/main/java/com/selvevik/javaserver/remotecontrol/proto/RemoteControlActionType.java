/*
 * Protobuf enum of five constants, each bound to an explicit wire number from 0 to 4 that getValue
 * returns.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.ProtoEnum;

public enum RemoteControlActionType implements ProtoEnum
{

    ActionType_TCP(0),
    ActionType_UDP(1),
    ActionType_HTTP(2),
    ActionType_DNS(3),
    ActionType_ACCESS(4);

    /**
     * The wire number is held apart from ordinal(), so reordering the constants does not change
     * it.
     */
    private final int value;

    private RemoteControlActionType(int value)
    {
        this.value = value;
    }

    @Override
    public int getValue()
    {
        return value;
    }
}
