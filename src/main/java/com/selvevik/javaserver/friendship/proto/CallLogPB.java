/*
 * Pairs a required unsigned 64-bit phone number with a required unsigned 32-bit count as a Wire
 * protobuf message. Values go into the Builder, and build() rejects a missing field. The private
 * constructor then copies both values into final fields, keeping the builder's unknown fields.
 * Equality needs both fields equal, and the hash is cached after first use.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CallLogPB extends Message {
    /**
     * These defaults are only constants. The constructor stores whatever it is given, null
     * included.
     */
    public static final Long DEFAULT_PHONE = 0L;
    public static final Integer DEFAULT_COUNT = 0;
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1, type = Datatype.UINT64, label = Label.REQUIRED)

    public final Long phone;
    /**
     * The UINT32 count is held in a signed Integer, so counts above Integer.MAX_VALUE come back
     * negative in Java.
     */
    @ProtoField(tag = 2, type = Datatype.UINT32, label = Label.REQUIRED)

    public final Integer count;

    public CallLogPB(Long phone, Integer count) {
        this.phone = phone;
        this.count = count;
    }

    private CallLogPB(Builder b) {
        this(b.phone, b.count);
        setBuilder(b);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CallLogPB)) {
            return false;
        }
        CallLogPB other = (CallLogPB) o;
        return equals((Object) this.phone, (Object) other.phone) && equals((Object) this.count, (Object) other.count);
    }

    public int hashCode() {
        int hashCode = this.hashCode;
        if (hashCode != 0) {
            return hashCode;
        }
        int i;
        int result = this.phone != null ? this.phone.hashCode() : 0;
        // phone 1 and count 2 hash to 1*37 + 2 = 39. A result of 0 is not kept as cached, because
        // 0 means not yet computed.
        int i2 = result * 37;
        if (this.count != null) {
            i = this.count.hashCode();
        } else {
            i = 0;
        }
        result = i2 + i;
        this.hashCode = result;
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<CallLogPB> {
        public Integer count;
        public Long phone;

        public Builder() {
        }

        public Builder(CallLogPB message) {
            super(message);
            if (message != null) {
                this.phone = message.phone;
                this.count = message.count;
            }
        }

        public Builder phone(Long phone) {
            this.phone = phone;
            return this;
        }

        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        /**
         * Throws when phone or count is null.
         */
        public CallLogPB build() {
            checkRequiredFields();
            return new CallLogPB(this);
        }
    }

}
