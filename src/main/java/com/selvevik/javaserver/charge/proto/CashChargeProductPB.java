/*
 * Describes a purchasable VIP product as a wire message. Product id, VIP duration, price and
 * channel are REQUIRED, and tag, description and a save amount are optional. Values go into a
 * Builder, build() checks the four required fields, and the private constructor copies all seven
 * in order into final fields. equals compares all seven fields, and hashCode combines them in the
 * same order with a multiplier of 37 and caches the result.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CashChargeProductPB extends com.squareup.wire.Message {

    private static final long serialVersionUID = 0L;
    public static final String DEFAULT_PRODUCT_ID = "";
    public static final Long DEFAULT_VIP_DURATION = 0L;
    public static final String DEFAULT_PRICE = "";
    public static final Integer DEFAULT_CHANNEL = 0;
    public static final String DEFAULT_TAG = "";
    public static final String DEFAULT_PRODUCT_DESC = "";
    public static final Long DEFAULT_SAVE = 0L;

    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String product_id;

    /**
     * Unsigned on the wire but stored in a signed Long, so durations above Long.MAX_VALUE read as
     * negative.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT64, label = Message.Label.REQUIRED)
    public final Long vip_duration;

    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public final String price;

    @ProtoField(tag = 4, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
    public final Integer channel;

    /**
     * This field is optional and is null when not set.
     */
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public final String tag;

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String product_desc;

    /**
     * save is a signed INT64, unlike the unsigned vip_duration, so a negative value is carried as
     * given.
     */
    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public final Long save;

    /**
     * There is no required-field check here, so nulls given for product_id, vip_duration, price or
     * channel are kept.
     */
    public CashChargeProductPB(String product_id, Long vip_duration, String price, Integer channel,
                               String tag, String product_desc, Long save) {
        this.product_id = product_id;
        this.vip_duration = vip_duration;
        this.price = price;
        this.channel = channel;
        this.tag = tag;
        this.product_desc = product_desc;
        this.save = save;
    }

    private CashChargeProductPB(Builder builder) {
        // Order matters here. price, tag and product_desc are all strings, so swapping them
        // compiles but stores the values in the wrong fields.
        this(builder.product_id, builder.vip_duration, builder.price, builder.channel,
                builder.tag, builder.product_desc, builder.save);
        // setBuilder runs after the fields are set and passes the builder's unknown fields to the
        // message.
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof CashChargeProductPB)) return false;
        CashChargeProductPB o = (CashChargeProductPB) object;
        return equals(product_id, o.product_id)
                && equals(vip_duration, o.vip_duration)
                && equals(price, o.price)
                && equals(channel, o.channel)
                && equals(tag, o.tag)
                && equals(product_desc, o.product_desc)
                && equals(save, o.save);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // Example: product_id "" with every other field null. "".hashCode() is 0, and each later
        // step multiplies 0 by 37 and adds 0, so the result stays 0 and is never cached.
        if (result == 0) {
            result = product_id != null ? product_id.hashCode() : 0;
            result = result * 37 + (vip_duration != null ? vip_duration.hashCode() : 0);
            result = result * 37 + (price != null ? price.hashCode() : 0);
            result = result * 37 + (channel != null ? channel.hashCode() : 0);
            result = result * 37 + (tag != null ? tag.hashCode() : 0);
            result = result * 37 + (product_desc != null ? product_desc.hashCode() : 0);
            result = result * 37 + (save != null ? save.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<CashChargeProductPB> {

        public String product_id;
        public Long vip_duration;
        public String price;
        public Integer channel;
        public String tag;
        public String product_desc;
        public Long save;

        public Builder() {
        }

        public Builder(CashChargeProductPB message) {
            super(message);
            // A null source leaves all seven fields null.
            if (message == null) return;
            this.product_id = message.product_id;
            this.vip_duration = message.vip_duration;
            this.price = message.price;
            this.channel = message.channel;
            this.tag = message.tag;
            this.product_desc = message.product_desc;
            this.save = message.save;
        }

        public Builder product_id(String product_id) {
            this.product_id = product_id;
            return this;
        }

        public Builder vip_duration(Long vip_duration) {
            this.vip_duration = vip_duration;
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

        /**
         * Passing null clears the optional save amount.
         */
        public Builder save(Long save) {
            this.save = save;
            return this;
        }

        @Override
        public CashChargeProductPB build() {
            // Throws if any of the four required fields is null; tag, product_desc and save are
            // not checked.
            checkRequiredFields();
            return new CashChargeProductPB(this);
        }
    }
}
