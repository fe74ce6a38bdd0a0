/*
 * Describes a purchasable coin product as a wire message. Product id, coin amount, price and
 * channel are REQUIRED, while tag and description are optional. The Builder gathers values through
 * setters that return the builder itself, and build() rejects it if a required field is null. The
 * private constructor then copies all six values in order into final fields. equals compares all
 * six fields, and hashCode combines them in the same order and caches the result in the inherited
 * field.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CashChargeCoinProductPB extends com.squareup.wire.Message {

    private static final long serialVersionUID = 0L;
    public static final String DEFAULT_PRODUCT_ID = "";
    public static final Long DEFAULT_COIN_AMOUNT = 0L;
    /**
     * Price is held as a string, not a number, so this class does no arithmetic or rounding on it.
     */
    public static final String DEFAULT_PRICE = "";
    public static final Integer DEFAULT_CHANNEL = 0;
    public static final String DEFAULT_TAG = "";
    public static final String DEFAULT_PRODUCT_DESC = "";

    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String product_id;

    /**
     * Unsigned on the wire but stored in a signed Long, so counts above Long.MAX_VALUE read as
     * negative.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long coin_amount;

    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String price;

    @ProtoField(tag = 4, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer channel;

    /**
     * This field is optional, so it may be null after decoding or building, and readers must allow
     * for that.
     */
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public final String tag;

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String product_desc;

    /**
     * Creates the message directly with no required-field check, so nulls in required fields are
     * kept.
     */
    public CashChargeCoinProductPB(String product_id, Long coin_amount, String price, Integer channel,
                                   String tag, String product_desc) {
        this.product_id = product_id;
        this.coin_amount = coin_amount;
        this.price = price;
        this.channel = channel;
        this.tag = tag;
        this.product_desc = product_desc;
    }

    private CashChargeCoinProductPB(Builder builder) {
        // Argument order must match the public constructor. Swapping price and tag, which are both
        // strings, would compile but store the values in the wrong fields.
        this(builder.product_id, builder.coin_amount, builder.price, builder.channel,
                builder.tag, builder.product_desc);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof CashChargeCoinProductPB)) return false;
        CashChargeCoinProductPB o = (CashChargeCoinProductPB) object;
        return equals(product_id, o.product_id)
                && equals(coin_amount, o.coin_amount)
                && equals(price, o.price)
                && equals(channel, o.channel)
                && equals(tag, o.tag)
                && equals(product_desc, o.product_desc);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Zero means the hash is not yet cached. Example: if all six fields are null, each step
        // gives 0, so the hash stays 0 and is recomputed on every call.
        if (result == 0) {
            result = product_id != null ? product_id.hashCode() : 0;
            result = result * 37 + (coin_amount != null ? coin_amount.hashCode() : 0);
            result = result * 37 + (price != null ? price.hashCode() : 0);
            result = result * 37 + (channel != null ? channel.hashCode() : 0);
            result = result * 37 + (tag != null ? tag.hashCode() : 0);
            result = result * 37 + (product_desc != null ? product_desc.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<CashChargeCoinProductPB> {

        public String product_id;
        public Long coin_amount;
        public String price;
        public Integer channel;
        public String tag;
        public String product_desc;

        public Builder() {
        }

        public Builder(CashChargeCoinProductPB message) {
            super(message);
            // A null source leaves every field null.
            if (message == null) return;
            this.product_id = message.product_id;
            this.coin_amount = message.coin_amount;
            this.price = message.price;
            this.channel = message.channel;
            this.tag = message.tag;
            this.product_desc = message.product_desc;
        }

        public Builder product_id(String product_id) {
            this.product_id = product_id;
            return this;
        }

        public Builder coin_amount(Long coin_amount) {
            this.coin_amount = coin_amount;
            return this;
        }

        public Builder price(String price) {
            this.price = price;
            return this;
        }

        public Builder channel(Integer channel) {
            this.channel = channel;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder product_desc(String product_desc) {
            this.product_desc = product_desc;
            return this;
        }

        @Override
        public CashChargeCoinProductPB build() {
            // Only product_id, coin_amount, price and channel are checked; tag and product_desc
            // may stay null.
            checkRequiredFields();
            return new CashChargeCoinProductPB(this);
        }
    }
}
