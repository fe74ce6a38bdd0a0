/*
 * A Wire protobuf message whose only content is a required INT32 field, ret. It follows the same
 * pattern as the other messages here: a public field constructor, plus a Builder whose build()
 * checks the required field before delegating.
 */
package com.selvevik.javaserver.imsync.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AckDelOffMessageListResponse extends Message {
    public static final Integer DEFAULT_RET = 0;
    private static final long serialVersionUID = 0;
    @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer ret;

    public AckDelOffMessageListResponse(Integer ret) {
        this.ret = ret;
    }

    private AckDelOffMessageListResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AckDelOffMessageListResponse)) {
            return false;
        }
        // Equality depends on ret alone, so two instances with the same ret value compare equal.
        return equals(this.ret, ((AckDelOffMessageListResponse) obj).ret);
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        // A ret of null or 0 yields hash 0, which looks identical to the not-yet-computed marker,
        // so those cases are recomputed on each call. Any other ret hashes to its own int value.
        int hashCode = this.ret != null ? this.ret.hashCode() : 0;
        this.hashCode = hashCode;
        return hashCode;
    }

    public static final class Builder extends Message.Builder<AckDelOffMessageListResponse> {
        public Integer ret;

        public Builder() {
        }

        public Builder(AckDelOffMessageListResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
            }
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        /**
         * Throws while ret is unset, because tag 1 is marked REQUIRED.
         */
        public AckDelOffMessageListResponse build() {
            checkRequiredFields();
            return new AckDelOffMessageListResponse(this);
        }
    }
}
