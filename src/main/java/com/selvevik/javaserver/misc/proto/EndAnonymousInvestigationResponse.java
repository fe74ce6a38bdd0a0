/*
 * Protobuf reply holding one required INT32 ret, built directly or through the nested Builder. The
 * Builder's build() checks that ret is non-null, and the private constructor then copies ret and
 * the builder's unknown fields into the immutable message.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class EndAnonymousInvestigationResponse extends Message {

    private static final long serialVersionUID = 0L;
    /**
     * No constructor substitutes this default, so a missing ret stays null.
     */
    public static final Integer DEFAULT_RET = 0;

    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    public EndAnonymousInvestigationResponse(Integer ret) {
        this.ret = ret;
    }

    private EndAnonymousInvestigationResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof EndAnonymousInvestigationResponse)) {
            return false;
        }
        EndAnonymousInvestigationResponse o = (EndAnonymousInvestigationResponse)other;
        // Equality rests on ret alone, with two null values counted equal by the inherited helper.
        return equals(this.ret, o.ret);
    }

    @Override
    public int hashCode() {
        // A cached value of zero means not computed, so ret=0 or a null ret is rehashed every
        // call, while ret=7 caches 7.
        int result = this.hashCode;
        if (result == 0) {
            result = this.ret != null ? this.ret.hashCode() : 0;
            this.hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<EndAnonymousInvestigationResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(EndAnonymousInvestigationResponse message) {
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
        public EndAnonymousInvestigationResponse build() {
            // Throws when ret is null, the one check the public constructor skips.
            checkRequiredFields();
            return new EndAnonymousInvestigationResponse(this);
        }
    }
}
