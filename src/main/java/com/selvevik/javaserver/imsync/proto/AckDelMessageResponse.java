/*
 * A Wire protobuf message with a single required INT32 field, ret. It is created either through
 * the public constructor or through the Builder, whose build() refuses a missing ret.
 */
package com.selvevik.javaserver.imsync.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AckDelMessageResponse extends Message {
    public static final Integer DEFAULT_RET = 0;
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    public AckDelMessageResponse(Integer ret) {
        this.ret = ret;
    }

    private AckDelMessageResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AckDelMessageResponse)) {
            return false;
        }
        // Only ret takes part in the comparison, so any two responses with equal ret values are
        // equal.
        return equals(this.ret, ((AckDelMessageResponse) obj).ret);
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // A null ret hashes to 0, the same value that marks the hash as not yet computed, so that
        // case is recalculated on every call. An Integer hashes to its own value, so ret = 7
        // caches 7.
        int hashCode = this.ret != null ? this.ret.hashCode() : 0;
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends Message.Builder<AckDelMessageResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(AckDelMessageResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public AckDelMessageResponse build() {
            // ret carries the REQUIRED label, so this throws instead of building a message whose
            // ret is null.
            checkRequiredFields();
            return new AckDelMessageResponse(this);
        }
    }
}
