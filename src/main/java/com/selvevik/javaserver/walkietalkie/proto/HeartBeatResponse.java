/*
 * Replies to a heartbeat with a single required result code, as a Wire protobuf message created
 * directly or through Builder, whose build checks that ret is set.
 */
package com.selvevik.javaserver.walkietalkie.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

/**
 * 心跳返回
 */
public final class HeartBeatResponse extends Message {
    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;

    /**
     * 返回错误码
     */
    @ProtoField(label = REQUIRED, type = INT32, tag = 1)
    public final Integer ret;

    public HeartBeatResponse(Integer ret) {
        this.ret = ret;
    }

    private HeartBeatResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof HeartBeatResponse)) return false;
        return equals(ret, ((HeartBeatResponse) other).ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash is ret's own hash, cached. Both ret 0 and null give 0, which is also the
        // not-yet-computed marker, so in those cases the hash is recomputed on every call.
        return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<HeartBeatResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(HeartBeatResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
        }

        /**
         * 返回错误码
         */
        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public HeartBeatResponse build() {
            // The check covers ret, the only REQUIRED field in this message.
            checkRequiredFields();
            return new HeartBeatResponse(this);
        }
    }
}
