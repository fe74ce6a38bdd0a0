/*
 * Defines a one-field Wire protobuf message whose required ret integer is checked only by
 * Builder.build(), with equals, a cached hashCode and a Builder.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PingResultResponse extends Message {

    public static final Integer DEFAULT_RET = 0;

    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    public PingResultResponse(Integer ret) {
        this.ret = ret;
    }

    private PingResultResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PingResultResponse)) return false;
        PingResultResponse o2 = (PingResultResponse) o;
        return equals(ret, o2.ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Returns the cached value when it is non-zero; otherwise it computes the hash and stores
        // it in one expression. For example, ret = 5 caches 5, while a null ret or ret = 0 gives
        // 0, which is recomputed on each call.
        return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<PingResultResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(PingResultResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public PingResultResponse build() {
            // Fails with an exception if ret is still null, so build() never yields a message with
            // a null ret.
            checkRequiredFields();
            return new PingResultResponse(this);
        }
    }
}
