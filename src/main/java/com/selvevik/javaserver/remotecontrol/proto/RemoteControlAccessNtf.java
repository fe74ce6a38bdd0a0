/*
 * Wire protobuf message with no fields: any two instances are equal and all hash to 0. The builder
 * only wraps the Wire base state into a new instance.
 */
package com.selvevik.javaserver.remotecontrol.proto;

import com.squareup.wire.Message;

public final class RemoteControlAccessNtf extends Message
{
    private static final long serialVersionUID = 0L;

    public RemoteControlAccessNtf()
    {
    }

    private RemoteControlAccessNtf(Builder builder)
    {
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other)
    {
        // With no fields to compare, the type check alone decides equality; null fails instanceof
        // and yields false.
        if (!(other instanceof RemoteControlAccessNtf)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = hashCode;
        if (result == 0) {
            // 0 is also the cache's not-computed marker, so this block runs on every call and
            // always produces 0.
            result = 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<RemoteControlAccessNtf>
    {

        public Builder()
        {
        }

        public Builder(RemoteControlAccessNtf message)
        {
            super(message);
        }

        @Override
        public RemoteControlAccessNtf build()
        {
            // There is no checkRequiredFields call, since the message declares no fields.
            return new RemoteControlAccessNtf(this);
        }
    }

}
