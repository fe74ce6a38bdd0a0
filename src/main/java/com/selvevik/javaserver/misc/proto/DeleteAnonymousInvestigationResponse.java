/*
 * Protobuf reply with a single required INT32 ret, created directly or through the nested Builder.
 * The Builder's build() refuses a null ret before copying it and any unknown fields into the
 * immutable message.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DeleteAnonymousInvestigationResponse extends Message {

    private static final long serialVersionUID = 0L;
    /**
     * The constructors do not use this value; an unset ret stays null rather than taking it.
     */
    public static final Integer DEFAULT_RET = 0;

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    public DeleteAnonymousInvestigationResponse(Integer ret) {
        this.ret = ret;
    }

    private DeleteAnonymousInvestigationResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DeleteAnonymousInvestigationResponse)) {
            return false;
        }
        DeleteAnonymousInvestigationResponse o = (DeleteAnonymousInvestigationResponse)other;
        // Only ret decides equality, and the inherited helper treats two null values as equal.
        return equals(this.ret, o.ret);
    }

    @Override
    public int hashCode() {
        // Zero marks the cached hash as not computed, so a ret of 0 or null is rehashed on each
        // call, while ret=5 caches 5.
        int result = this.hashCode;
        if (result == 0) {
            result = this.ret != null ? this.ret.hashCode() : 0;
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<DeleteAnonymousInvestigationResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(DeleteAnonymousInvestigationResponse message) {
            super(message);
            if (message == null) {
                return;
            }
            this.ret = message.ret;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        @Override
        public DeleteAnonymousInvestigationResponse build() {
            // Throws when ret is null.
            checkRequiredFields();
            return new DeleteAnonymousInvestigationResponse(this);
        }
    }
}
