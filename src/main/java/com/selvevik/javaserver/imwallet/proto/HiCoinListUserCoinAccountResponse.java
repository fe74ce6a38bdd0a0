/*
 * Immutable Wire protobuf message answering a coin-account listing, holding a required int32
 * result code, a repeated list of HiCoinUserCoinAccountPB entries and an optional boolean flag.
 * Instances come from the public constructor, which checks nothing, or from Builder.build(), which
 * first runs checkRequiredFields so a missing ret fails before any message exists. Equality covers
 * all three fields, and hashCode is computed once and cached in the base class's hashCode field.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class HiCoinListUserCoinAccountResponse extends Message {

    public static final Integer DEFAULT_RET = Integer.valueOf(0);
    public static final Boolean DEFAULT_HASPAYPWD = Boolean.valueOf(false);

    /**
     * Shared empty list kept as the fallback value for the repeated field; the constructor does
     * not read it, so a message built without a list is not given this constant here.
     */
    public static final List<HiCoinUserCoinAccountPB> DEFAULT_ACCOUNT = Collections.emptyList();

    private static final long serialVersionUID = 0L;
    @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
    public final Integer ret;

    @ProtoField(label = Label.REPEATED, messageType = HiCoinUserCoinAccountPB.class, tag = 2)
    public final List<HiCoinUserCoinAccountPB> account;

    @ProtoField(tag = 3, type = Datatype.BOOL)
    public final Boolean hasPayPwd;

    public HiCoinListUserCoinAccountResponse(Integer ret, List<HiCoinUserCoinAccountPB> account, Boolean hasPayPwd) {
        this.ret = ret;
        // Unlike the other two fields, the list is not stored directly but goes through the base
        // Message's immutableCopyOf.
        this.account = immutableCopyOf(account);
        this.hasPayPwd = hasPayPwd;
    }

    private HiCoinListUserCoinAccountResponse(Builder builder) {
        this(builder.ret, builder.account, builder.hasPayPwd);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            return !(other instanceof HiCoinListUserCoinAccountResponse) ? false : this.equals(this.ret, ((HiCoinListUserCoinAccountResponse) other).ret) && this.equals(this.account, ((HiCoinListUserCoinAccountResponse) other).account) && this.equals(this.hasPayPwd, ((HiCoinListUserCoinAccountResponse) other).hasPayPwd);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // Zero marks the cache as not yet filled, so a message whose fields happen to hash to 0 is
        // recomputed on every call.
        if (result == 0) {
            result = this.ret != null ? this.ret.hashCode() : 0;
            // A null list adds 1 rather than 0. Example: ret 0, an empty list and hasPayPwd false
            // give 0, then 0*37+1 = 1, then 1*37+1237 = 1274.
            result = result * 37 + (this.account != null ? this.account.hashCode() : 1);
            result = result * 37 + (this.hasPayPwd != null ? this.hasPayPwd.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<HiCoinListUserCoinAccountResponse> {
        public Integer ret;
        public List<HiCoinUserCoinAccountPB> account;
        public Boolean hasPayPwd;

        public Builder() {
        }

        public Builder(HiCoinListUserCoinAccountResponse message) {
            super(message);
            if (message != null) {
                this.ret = message.ret;
                this.account = com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountResponse.copyOf(message.account);
                this.hasPayPwd = message.hasPayPwd;
            }
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountResponse.Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountResponse.Builder account(List<HiCoinUserCoinAccountPB> account) {
            // checkForNulls rejects a list holding null elements when it is set, not later at
            // build time.
            this.account = checkForNulls(account);
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinListUserCoinAccountResponse.Builder hasPayPwd(Boolean hasPayPwd) {
            this.hasPayPwd = hasPayPwd;
            return this;
        }

        public HiCoinListUserCoinAccountResponse build() {
            // Throws if ret was never set; account and hasPayPwd may be left null.
            checkRequiredFields();
            return new HiCoinListUserCoinAccountResponse(this);
        }
    }
}
