/*
 * Defines an immutable Wire protobuf message carrying a required 32-bit ret and a required signed
 * 64-bit fpos, along with a Builder for it. build() checks that both fields are non-null, then
 * hands the builder to the private constructor, which copies them and calls setBuilder. The public
 * constructor performs no checks. Equality and the cached hash cover both fields.
 */
package com.selvevik.javaserver.tcpupload.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetUploadPositionResponse extends Message {

    public static final Integer DEFAULT_RET = 0;
    /**
     * The constructors never apply these defaults; unset fields stay null.
     */
    public static final Long DEFAULT_FPOS = 0L;
    @ProtoField(tag = 1, type = INT32, label = REQUIRED)
    public final Integer ret;
    /**
     * INT64 is signed, so a negative value can be encoded as well as a positive one.
     */
    @ProtoField(tag = 2, type = INT64, label = REQUIRED)
    public final Long fpos;
    private static final long serialVersionUID = 0L;

    public GetUploadPositionResponse(Integer ret, Long fpos) {
        this.ret = ret;
        this.fpos = fpos;
    }

    private GetUploadPositionResponse(Builder builder) {
        this(builder.ret, builder.fpos);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetUploadPositionResponse)) {
            return false;
        }
        GetUploadPositionResponse o = (GetUploadPositionResponse) other;
        return equals(ret, o.ret) && equals(fpos, o.fpos);
    }

    @Override
    public int hashCode() {
        int hashCode = this.hashCode; // executing twice is ok
        if (hashCode == 0) {
            // The hash is ret's hash times 37 plus fpos's hash, with null counting as 0. For ret=0
            // and fpos=100: 0*37+100=100. If both are 0 the hash is 0, which is not cached and is
            // recomputed on each call.
            hashCode = (ret != null ? ret.hashCode() : 0) * 37 + (fpos != null ? fpos.hashCode() : 0);
            this.hashCode = hashCode;
        }
        return hashCode;
    }

    public static final class Builder extends Message.Builder<GetUploadPositionResponse> {

        public Integer ret;
        public Long fpos;

        public Builder() {

        }

        /**
         * A null message gives an empty builder.
         */
        public Builder(GetUploadPositionResponse message) {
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
        public GetUploadPositionResponse build() {
            // Throws if ret or fpos is null.
            checkRequiredFields();
            return new GetUploadPositionResponse(this);
        }
    }
}
