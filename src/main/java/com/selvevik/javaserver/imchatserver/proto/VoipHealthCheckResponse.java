/*
 * Immutable Wire protobuf message with a single required int32 ret under tag 1. The Builder sets
 * ret, and build() confirms it is present before the private constructor copies it with the
 * builder's unknown fields. equals and the lazily cached hash depend on ret alone.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class VoipHealthCheckResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Not used by either constructor; a builder whose ret was never set keeps null and is rejected
     * by build().
     */
    public static final Integer DEFAULT_RET = 0;

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    public VoipHealthCheckResponse(Integer ret) {
        this.ret = ret;
    }

    private VoipHealthCheckResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof VoipHealthCheckResponse)) return false;
        return equals(ret, ((VoipHealthCheckResponse) other).ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Caches the hash in the inherited hashCode field, where 0 means not computed; a ret of 0
        // or null hashes to 0 and is recomputed on each call.
        return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<VoipHealthCheckResponse> {

        public Integer ret;

        public Builder() {
        }

        /**
         * super(message) keeps the source's unknown fields; passing null returns an empty builder
         * whose ret is null.
         */
        public Builder(VoipHealthCheckResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public VoipHealthCheckResponse build() {
            checkRequiredFields();
            return new VoipHealthCheckResponse(this);
        }
    }
}
