/*
 * Immutable Wire protobuf request for moving an amount of a coin, named by symbol, from one user
 * id to another. Seven of the nine fields are marked REQUIRED; only baseinfo, a MobRequestBase,
 * and extra_info are optional. Callers fill a Builder through chained setters and call build(),
 * which runs checkRequiredFields before the private constructor copies every builder field into
 * the final fields, while the public constructor skips that check. equals compares all nine fields
 * and hashCode folds them in the same order with a multiplier of 37, caching the result.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class HiCoinTransferByUidRequest extends Message {

    /**
     * Defaults for each scalar field; neither constructor applies them, so a field left unset
     * stays null in the message.
     */
    public static final Long DEFAULT_FROM_UID = Long.valueOf(0L);
    public static final Long DEFAULT_TO_UID = Long.valueOf(0L);
    public static final String DEFAULT_EXTRA_INFO = "";
    public static final String DEFAULT_UUID = "";
    public static final String DEFAULT_SYMBOL = "";
    public static final String DEFAULT_AMOUNT = "";
    public static final String DEFAULT_PAY_PWD = "";
    public static final Long DEFAULT_MSGID = Long.valueOf(0L);
    private static final long serialVersionUID = 0L;
    /**
     * Tag numbers are the field numbers written to the wire; changing one breaks reading of data
     * encoded with the old number.
     */
    @ProtoField(
            tag = 1
    )
    public final MobRequestBase baseinfo;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 2,
            type = Datatype.STRING
    )
    public final String uuid;
    /**
     * UINT64 travels in a signed Long, so an id above Long.MAX_VALUE shows up here as a negative
     * number.
     */
    @ProtoField(
            label = Label.REQUIRED,
            tag = 3,
            type = Datatype.UINT64
    )
    public final Long from_uid;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 4,
            type = Datatype.UINT64
    )
    public final Long to_uid;
    @ProtoField(
            tag = 5,
            type = Datatype.STRING
    )
    public final String extra_info;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 6,
            type = Datatype.STRING
    )
    public final String symbol;
    /**
     * The amount is carried as text rather than a numeric type, so parsing and range checks fall
     * to whoever reads it; nothing here validates the format.
     */
    @ProtoField(
            label = Label.REQUIRED,
            tag = 7,
            type = Datatype.STRING
    )
    public final String amount;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 8,
            type = Datatype.STRING
    )
    public final String pay_pwd;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 9,
            type = Datatype.UINT64
    )
    public final Long msgid;

    /**
     * Performs no required-field check, so a message made here may hold nulls in REQUIRED fields,
     * which build() would have refused.
     */
    public HiCoinTransferByUidRequest(MobRequestBase baseinfo, String uuid, Long from_uid, Long to_uid, String extra_info, String symbol, String amount, String pay_pwd, Long msgid) {
        this.baseinfo = baseinfo;
        this.uuid = uuid;
        this.from_uid = from_uid;
        this.to_uid = to_uid;
        this.extra_info = extra_info;
        this.symbol = symbol;
        this.amount = amount;
        this.pay_pwd = pay_pwd;
        this.msgid = msgid;
    }

    /**
     * Reached only from build(), after the required-field check; setBuilder hands the builder to
     * the base Message.
     */
    private HiCoinTransferByUidRequest(Builder builder) {
        this(builder.baseinfo, builder.uuid, builder.from_uid, builder.to_uid, builder.extra_info, builder.symbol, builder.amount, builder.pay_pwd, builder.msgid);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            // Stops at the first differing field, comparing values through the base Message's
            // nullable helper, so two nulls in the same field count as equal.
            return !(other instanceof HiCoinTransferByUidRequest) ? false : this.equals(this.baseinfo, ((HiCoinTransferByUidRequest) other).baseinfo) && this.equals(this.uuid, ((HiCoinTransferByUidRequest) other).uuid) && this.equals(this.from_uid, ((HiCoinTransferByUidRequest) other).from_uid) && this.equals(this.to_uid, ((HiCoinTransferByUidRequest) other).to_uid) && this.equals(this.extra_info, ((HiCoinTransferByUidRequest) other).extra_info) && this.equals(this.symbol, ((HiCoinTransferByUidRequest) other).symbol) && this.equals(this.amount, ((HiCoinTransferByUidRequest) other).amount) && this.equals(this.pay_pwd, ((HiCoinTransferByUidRequest) other).pay_pwd) && this.equals(this.msgid, ((HiCoinTransferByUidRequest) other).msgid);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // Field order matters: each step multiplies the running value by 37 before adding the next
        // field's hash, so swapping two lines changes the result even for the same values. A null
        // field adds 0 but still shifts the total through the multiply.
        if (result == 0) {
            result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
            result = result * 37 + (this.uuid != null ? this.uuid.hashCode() : 0);
            result = result * 37 + (this.from_uid != null ? this.from_uid.hashCode() : 0);
            result = result * 37 + (this.to_uid != null ? this.to_uid.hashCode() : 0);
            result = result * 37 + (this.extra_info != null ? this.extra_info.hashCode() : 0);
            result = result * 37 + (this.symbol != null ? this.symbol.hashCode() : 0);
            result = result * 37 + (this.amount != null ? this.amount.hashCode() : 0);
            result = result * 37 + (this.pay_pwd != null ? this.pay_pwd.hashCode() : 0);
            result = result * 37 + (this.msgid != null ? this.msgid.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<HiCoinTransferByUidRequest> {
        public MobRequestBase baseinfo;
        public String uuid;
        public Long from_uid;
        public Long to_uid;
        public String extra_info;
        public String symbol;
        public String amount;
        public String pay_pwd;
        public Long msgid;

        public Builder() {
        }

        /**
         * Copies each field from an existing message so one value can be changed and the message
         * rebuilt; for a null message the copies are skipped and every field stays null.
         */
        public Builder(HiCoinTransferByUidRequest message) {
            super(message);
            if (message != null) {
                this.baseinfo = message.baseinfo;
                this.uuid = message.uuid;
                this.from_uid = message.from_uid;
                this.to_uid = message.to_uid;
                this.extra_info = message.extra_info;
                this.symbol = message.symbol;
                this.amount = message.amount;
                this.pay_pwd = message.pay_pwd;
                this.msgid = message.msgid;
            }

        }

        public Builder baseinfo(MobRequestBase baseinfo) {
            this.baseinfo = baseinfo;
            return this;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder from_uid(Long from_uid) {
            this.from_uid = from_uid;
            return this;
        }

        public Builder to_uid(Long to_uid) {
            this.to_uid = to_uid;
            return this;
        }

        public Builder extra_info(String extra_info) {
            this.extra_info = extra_info;
            return this;
        }

        public Builder symbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder amount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder pay_pwd(String pay_pwd) {
            this.pay_pwd = pay_pwd;
            return this;
        }

        public Builder msgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        /**
         * Fails when any of uuid, from_uid, to_uid, symbol, amount, pay_pwd or msgid is null;
         * baseinfo and extra_info may be absent.
         */
        public HiCoinTransferByUidRequest build() {
            this.checkRequiredFields();
            return new HiCoinTransferByUidRequest(this);
        }
    }
}
