/*
 * Immutable Wire protobuf request for taking an amount of a coin out to an address on behalf of a
 * user id. Every field except baseinfo is REQUIRED: uid, uuid, address, symbol, amount and
 * pay_pwd. Values are gathered in Builder and checked by build() through checkRequiredFields
 * before the private constructor copies them, while the public constructor performs no such check.
 * equals and hashCode both walk the seven fields in declaration order, and the hash is cached in
 * the base class once computed.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class HiCoinWithdrawByAddressRequest extends Message {

    /**
     * Defaults for the scalar fields; no constructor here applies them, so an unset field stays
     * null.
     */
    public static final Long DEFAULT_UID = Long.valueOf(0L);
    public static final String DEFAULT_UUID = "";
    public static final String DEFAULT_ADDRESS = "";
    public static final String DEFAULT_SYMBOL = "";
    public static final String DEFAULT_AMOUNT = "";
    public static final String DEFAULT_PAY_PWD = "";
    private static final long serialVersionUID = 0L;
    /**
     * The only optional field, so a request can be built without a MobRequestBase.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * Encoded as unsigned 64-bit but held in a signed Long, so a uid above Long.MAX_VALUE reads
     * back as negative.
     */
    @ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
    public final Long uid;

    @ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
    public final String uuid;

    /**
     * Destination address as free text; nothing in this class checks its format.
     */
    @ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.STRING)
    public final String address;

    @ProtoField(label = Label.REQUIRED, tag = 5, type = Datatype.STRING)
    public final String symbol;

    /**
     * Amount is kept as a string, so it must be parsed before use and no range is enforced here.
     */
    @ProtoField(label = Label.REQUIRED, tag = 6, type = Datatype.STRING)
    public final String amount;

    @ProtoField(label = Label.REQUIRED, tag = 7, type = Datatype.STRING)
    public final String pay_pwd;

    /**
     * Skips the required-field check, so callers using it directly must supply all six required
     * values themselves.
     */
    public HiCoinWithdrawByAddressRequest(MobRequestBase baseinfo, Long uid, String uuid, String address, String symbol, String amount, String pay_pwd) {
        this.baseinfo = baseinfo;
        this.uid = uid;
        this.uuid = uuid;
        this.address = address;
        this.symbol = symbol;
        this.amount = amount;
        this.pay_pwd = pay_pwd;
    }

    /**
     * Reached only from build(), after checkRequiredFields has passed.
     */
    private HiCoinWithdrawByAddressRequest(Builder builder) {
        this(builder.baseinfo, builder.uid, builder.uuid, builder.address, builder.symbol, builder.amount, builder.pay_pwd);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            // Each field is compared through the base Message's nullable helper, so two nulls
            // count as equal and the chain stops at the first difference.
            return !(other instanceof HiCoinWithdrawByAddressRequest) ? false : this.equals(this.baseinfo, ((HiCoinWithdrawByAddressRequest) other).baseinfo) && this.equals(this.uid, ((HiCoinWithdrawByAddressRequest) other).uid) && this.equals(this.uuid, ((HiCoinWithdrawByAddressRequest) other).uuid) && this.equals(this.address, ((HiCoinWithdrawByAddressRequest) other).address) && this.equals(this.symbol, ((HiCoinWithdrawByAddressRequest) other).symbol) && this.equals(this.amount, ((HiCoinWithdrawByAddressRequest) other).amount) && this.equals(this.pay_pwd, ((HiCoinWithdrawByAddressRequest) other).pay_pwd);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Running value is multiplied by 37 before each field's hash is added, with null as 0,
            // so changing the order of these lines changes the hash.
            result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
            result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
            result = result * 37 + (this.uuid != null ? this.uuid.hashCode() : 0);
            result = result * 37 + (this.address != null ? this.address.hashCode() : 0);
            result = result * 37 + (this.symbol != null ? this.symbol.hashCode() : 0);
            result = result * 37 + (this.amount != null ? this.amount.hashCode() : 0);
            result = result * 37 + (this.pay_pwd != null ? this.pay_pwd.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<HiCoinWithdrawByAddressRequest> {
        public MobRequestBase baseinfo;
        public Long uid;
        public String uuid;
        public String address;
        public String symbol;
        public String amount;
        public String pay_pwd;

        public Builder() {
        }

        /**
         * Copies every field from an existing request so it can be edited and rebuilt; with a null
         * message the builder stays empty.
         */
        public Builder(HiCoinWithdrawByAddressRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uid = message.uid;
                this.uuid = message.uuid;
                this.address = message.address;
                this.symbol = message.symbol;
                this.amount = message.amount;
                this.pay_pwd = message.pay_pwd;
            }

        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressRequest.Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressRequest.Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressRequest.Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressRequest.Builder address(String address) {
            this.address = address;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressRequest.Builder symbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressRequest.Builder amount(String amount) {
            this.amount = amount;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinWithdrawByAddressRequest.Builder pay_pwd(String pay_pwd) {
            this.pay_pwd = pay_pwd;
            return this;
        }

        /**
         * Fails when any of uid, uuid, address, symbol, amount or pay_pwd is null; baseinfo may be
         * missing.
         */
        public HiCoinWithdrawByAddressRequest build() {
            this.checkRequiredFields();
            return new HiCoinWithdrawByAddressRequest(this);
        }
    }
}
