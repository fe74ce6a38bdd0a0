/*
 * Wire protobuf reply that holds one required int32 result code. The Builder accepts any value,
 * and build refuses to produce a message while ret is null.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RemoveUserResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;

    /**
     * ret is a signed INT32, so negative codes are encoded as ten-byte varints on the wire.
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    public RemoveUserResponse(Integer ret) {
        this.ret = ret;
    }

    private RemoveUserResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        // Two replies are equal when ret matches, with null equal only to null; the type check
        // rejects other message classes even when their ret matches.
        if (other == this) return true;
        if (!(other instanceof RemoveUserResponse)) return false;
        return equals(ret, ((RemoveUserResponse) other).ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<RemoveUserResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(RemoveUserResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
        }

        /**
         * Returns this so that calls can be chained before build.
         */
        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public RemoveUserResponse build() {
            checkRequiredFields();
            return new RemoveUserResponse(this);
        }
    }
}
