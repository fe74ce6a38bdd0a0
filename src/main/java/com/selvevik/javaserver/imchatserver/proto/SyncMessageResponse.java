/*
 * Immutable Wire protobuf message holding one required int32 field, ret, under tag 1. A caller
 * sets ret on the nested Builder and calls build(), which checks required fields. The private
 * constructor then copies the value and the builder's unknown fields into the message. Equality
 * and the lazily cached hash depend only on ret.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SyncMessageResponse extends Message {

    private static final long serialVersionUID = 0L;

    /**
     * Neither constructor applies this default, so a message built without calling ret(...) has
     * ret null, and build() rejects that because the field is REQUIRED.
     */
    public static final Integer DEFAULT_RET = 0;

    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

    public SyncMessageResponse(Integer ret) {
        this.ret = ret;
    }

    private SyncMessageResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof SyncMessageResponse)) return false;
        return equals(ret, ((SyncMessageResponse) other).ret);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash is cached in the inherited hashCode field, where 0 means not yet computed; when
        // ret is 0 or null the hash itself is 0, so it is recomputed on each call with the same
        // result.
        return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<SyncMessageResponse> {

        public Integer ret;

        public Builder() {
        }

        public Builder(SyncMessageResponse message) {
            super(message);
            if (message == null) return;
            this.ret = message.ret;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public SyncMessageResponse build() {
            checkRequiredFields();
            return new SyncMessageResponse(this);
        }
    }
}
