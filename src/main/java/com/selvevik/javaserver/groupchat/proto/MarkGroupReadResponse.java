/*
 * Wire protobuf message that carries a single required int32 result code, built through a mutable
 * Builder. Callers set ret on the Builder and call build, which rejects a missing ret before the
 * private constructor copies the value.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MarkGroupReadResponse extends Message {

    private static final long serialVersionUID = 0L;

    public static final Integer DEFAULT_RET = 0;

    /**
     * Tag 1 and the INT32 type decide how ret is encoded, and REQUIRED makes build fail when ret
     * is null.
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    public MarkGroupReadResponse(Integer ret) {
        this.ret = ret;
    }

    private MarkGroupReadResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MarkGroupReadResponse)) return false;
        return equals(ret, ((MarkGroupReadResponse) other).ret);
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
        // ret of 0 or null is recomputed on every call. Example: ret 7 caches 7.
        int result = hashCode;
        if (result == 0) {
            result = ret != null ? ret.hashCode() : 0;
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<MarkGroupReadResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(MarkGroupReadResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public MarkGroupReadResponse build() {
            checkRequiredFields();
            return new MarkGroupReadResponse(this);
        }
    }
}
