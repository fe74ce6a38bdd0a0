/*
 * Immutable Wire protobuf reply holding one required int32 result code, made through
 * Builder.build(), which rejects a null ret.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HiCoinWithdrawByAddressResponse extends Message {

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    private static final long serialVersionUID = 0L;

    @ProtoField(
            label = Label.REQUIRED,
            tag = 1,
            type = Datatype.INT32
    )
    public final Integer ret;

    /**
     * No required-field check here, so a reply with a null ret can be made only through this
     * constructor.
     */
    public HiCoinWithdrawByAddressResponse(Integer ret) {
        this.ret = ret;
    }

    private HiCoinWithdrawByAddressResponse(HiCoinWithdrawByAddressResponse.Builder builder) {
        this(builder.ret);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            // Two replies are equal when their ret values match, with two nulls counting as equal.
            return !(other instanceof HiCoinWithdrawByAddressResponse) ? false : this.equals(this.ret, ((HiCoinWithdrawByAddressResponse) other).ret);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // The hash is ret's own value, for example ret -1 hashes to -1; a null ret gives 0, which
        // never fills the cache, so it is recomputed each call.
        if (result == 0) {
            result = this.ret != null ? this.ret.hashCode() : 0;
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<HiCoinWithdrawByAddressResponse> {
        public Integer ret;

        public Builder() {
        }

        /**
         * Takes ret from an existing reply; a null message leaves ret null and build() then fails.
         */
        public Builder(HiCoinWithdrawByAddressResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
            }

        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        /**
         * Throws when ret was never set, so every reply built here has a result code.
         */
        public HiCoinWithdrawByAddressResponse build() {
            this.checkRequiredFields();
            return new HiCoinWithdrawByAddressResponse(this);
        }
    }
}
