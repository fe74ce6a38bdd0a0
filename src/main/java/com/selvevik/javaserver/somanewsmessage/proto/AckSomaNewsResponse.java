/*
 * Defines an immutable Wire protobuf message with one required signed 32-bit field, ret, and a
 * Builder for it. build() verifies that ret is set and then passes the builder to the private
 * constructor. The public constructor accepts a null ret without any check. Both equality and
 * hashing depend on ret alone.
 */
package com.selvevik.javaserver.somanewsmessage.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class AckSomaNewsResponse extends Message {

    /**
     * The constructors do not apply this default, so an unset ret stays null.
     */
    public static final Integer DEFAULT_RET = 0;
    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public final Integer ret;
    private static final long serialVersionUID = 0L;

    public AckSomaNewsResponse(Integer ret) {
        this.ret = ret;
    }

    private AckSomaNewsResponse(Builder builder) {
        this(builder.ret);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AckSomaNewsResponse)) {
            return false;
        }
        AckSomaNewsResponse o = (AckSomaNewsResponse) other;
        return equals(ret, o.ret);
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode; // executing twice is ok
        if (hashCode == 0) {
            // The hash is simply ret's own hash, so ret=7 gives 7. A null ret or ret=0 gives 0,
            // which is never cached and is recomputed on each call.
            hashCode = ret != null ? ret.hashCode() : 0;
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<AckSomaNewsResponse> {

        public Integer ret;

        public Builder() {

        }

        /**
         * A null message produces an empty builder with ret unset.
         */
        public Builder(AckSomaNewsResponse message) {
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
        public AckSomaNewsResponse build() {
            // Throws if ret is null, so a built message always carries a ret.
            checkRequiredFields();
            return new AckSomaNewsResponse(this);
        }
    }
}
