/*
 * Immutable Wire protobuf message pairing a required int32 type (tag 1) with an optional bytes
 * payload, data (tag 2). The Builder collects both values and build() refuses to proceed unless
 * type is set. The private constructor carries the builder's unknown fields into the message.
 * equals and the cached hashCode compare both fields null-safely.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class SystemMsgExtendNtf extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_TYPE = 0;
    /**
     * Only a constant for readers to fall back on; the constructors leave data null when it was
     * never set, so a null payload and an empty ByteString count as different messages under
     * equals.
     */
    public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer type;

    @ProtoField(tag = 2, type = Datatype.BYTES)
    public final ByteString data;

    public SystemMsgExtendNtf(Integer type, ByteString data) {
        this.type = type;
        this.data = data;
    }

    private SystemMsgExtendNtf(Builder builder) {
        this(builder.type, builder.data);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SystemMsgExtendNtf)) return false;
        SystemMsgExtendNtf o = (SystemMsgExtendNtf) other;
        return equals(type, o.type)
                && equals(data, o.data);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = type != null ? type.hashCode() : 0;
            // Folds the second field in with multiplier 37, so order matters: for example type 2
            // and data null give 2 * 37 + 0 = 74, which is then stored in the cache.
            result = result * 37 + (data != null ? data.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<SystemMsgExtendNtf> {

        public Integer type;
        public ByteString data;

        public Builder() {
        }

        public Builder(SystemMsgExtendNtf message) {
            super(message);
            if (message == null) return;
            this.type = message.type;
            this.data = message.data;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        @Override
        public SystemMsgExtendNtf build() {
            // Throws when type is null, while data may stay null; the check runs first so the
            // builder never produces a message missing its required field.
            checkRequiredFields();
            return new SystemMsgExtendNtf(this);
        }
    }
}
