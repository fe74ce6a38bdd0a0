/*
 * Immutable Wire protobuf reply carrying a single required int32 result code, normally made
 * through Builder.build(), which rejects a missing ret.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HiCoinTransferByUidResponse extends Message {

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 1,
            type = Datatype.INT32
    )
    public final Integer ret;

    /**
     * No required-field check happens here, so this is the one path that can yield a reply whose
     * ret is null.
     */
    public HiCoinTransferByUidResponse(Integer ret) {
        this.ret = ret;
    }

    private HiCoinTransferByUidResponse(Builder builder) {
        this(builder.ret);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            return !(other instanceof HiCoinTransferByUidResponse) ? false : this.equals(this.ret, ((HiCoinTransferByUidResponse) other).ret);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // The hash is just ret's own value: ret 5 hashes to 5, while a null ret gives 0, which
        // leaves the cache unset so it is recomputed on each call.
        if (result == 0) {
            result = this.ret != null ? this.ret.hashCode() : 0;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<HiCoinTransferByUidResponse> {
        public Integer ret;

        public Builder() {
        }

        /**
         * Starts from an existing reply's ret; a null message leaves ret null, and build() will
         * then reject it.
         */
        public Builder(HiCoinTransferByUidResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
            }

        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public HiCoinTransferByUidResponse build() {
            this.checkRequiredFields();
            return new HiCoinTransferByUidResponse(this);
        }
    }
}
