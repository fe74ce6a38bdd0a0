/*
 * Defines an immutable Wire protobuf message that pairs a required 32-bit ret with a required
 * signed 64-bit fpos, along with a Builder for it. build() checks that both fields are non-null,
 * then passes the builder to the private constructor, which copies them and calls setBuilder.
 * Equality and the cached hash cover both fields.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class AcquireFileResponse extends Message {

    public static final Integer DEFAULT_RET = 0;
    /**
     * Fields left unset stay null; the constructors never substitute these defaults.
     */
    public static final Long DEFAULT_FPOS = 0L;
    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public final Integer ret;
    /**
     * INT64 is signed, so a negative fpos can be encoded.
     */
    @ProtoField(tag = 2, type = INT64, label = REQUIRED)
    public final Long fpos;
    private static final long serialVersionUID = 0L;

    public AcquireFileResponse(Integer ret, Long fpos) {
        this.ret = ret;
        this.fpos = fpos;
    }

    private AcquireFileResponse(Builder builder) {
        this(builder.ret, builder.fpos);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AcquireFileResponse)) {
            return false;
        }
        AcquireFileResponse o = (AcquireFileResponse) other;
        return equals(ret, o.ret) && equals(fpos, o.fpos);
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode; // executing twice is ok
        if (hashCode == 0) {
            // The hash combines as ret's hash times 37 plus fpos's hash, with null counting as 0.
            // For ret=1 and fpos=5: 1*37+5=42. A zero result is not cached and is recomputed on
            // each call.
            hashCode = (ret != null ? ret.hashCode() : 0) * 37 + (fpos != null ? fpos.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<AcquireFileResponse> {

        public Integer ret;
        public Long fpos;

        public Builder() {

        }

        /**
         * A null message gives an empty builder.
         */
        public Builder(AcquireFileResponse message) {
            super(message);
            if (message == null) {
                return;
            }
            this.ret = message.ret;
            this.fpos = message.fpos;
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder fpos(Long fpos) {
            this.fpos = fpos;
            return this;
        }

        @Override
        public AcquireFileResponse build() {
            // Throws if either ret or fpos is null.
            checkRequiredFields();
            return new AcquireFileResponse(this);
        }
    }
}
