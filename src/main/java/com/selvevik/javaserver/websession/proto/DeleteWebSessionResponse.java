/*
 * Immutable Wire protobuf response holding one required signed 32-bit result code at tag 1. It is
 * built either with the public constructor or with the Builder, whose build() requires the code to
 * be set. Equality and the cached hash use only that code.
 */
package com.selvevik.javaserver.websession.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DeleteWebSessionResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Default for an absent ret; constructors leave a null ret as null.
     */
    public static final Integer DEFAULT_RET = 0;

    @ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
    public final Integer ret;

    /**
     * Used only by build() after the required check; setBuilder keeps the builder's unknown
     * fields.
     */
    private DeleteWebSessionResponse(DeleteWebSessionResponse.Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    public DeleteWebSessionResponse(Integer ret) {
        this.ret = ret;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof DeleteWebSessionResponse)) return false;
        DeleteWebSessionResponse o = (DeleteWebSessionResponse) other;
        return equals(ret, o.ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: ret 7 hashes to 7 and is cached; ret 0 hashes to 0, is never cached, and is
            // worked out again on each call.
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DeleteWebSessionResponse> {

        public Integer ret;

        public Builder() {
            super();
        }

        public Builder(DeleteWebSessionResponse message) {
            super(message);
            // A null source leaves ret null.
            if (message == null) return;
            this.ret = message.ret;
        }

        public DeleteWebSessionResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public DeleteWebSessionResponse build() {
            // Throws if ret is still null.
            checkRequiredFields();
            return new DeleteWebSessionResponse(this);
        }
    }
}
