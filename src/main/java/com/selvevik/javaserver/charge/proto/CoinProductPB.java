/*
 * Holds one coin product as an immutable Wire protobuf message. Its fields are an id, a coin
 * amount and a type, which the builder requires, plus an optional tag, description, sticker name,
 * icon address, VIP duration and bonus value. Instances come either from the public constructor or
 * from Builder.build(), which checks the three required fields and then passes its values to the
 * private constructor. equals compares all nine fields, and hashCode folds the same nine into an
 * int that is cached on the message. To get a changed copy, seed a Builder from an existing
 * message, adjust it with the chained setters and build again.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 金币商品数据
 */
public final class CoinProductPB extends Message {

    /**
     * The DEFAULT_ constants hold the proto default for each field. Nothing in this class puts
     * them into fields left unset, so an unset field reads as null, not as its default.
     */
    public static final String DEFAULT_ICON_URL = "";
    public static final String DEFAULT_PRODUCT_DESC = "";
    public static final String DEFAULT_STICKER_NAME = "";
    public static final String DEFAULT_TAG = "";
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_PRODUCT_ID = 0L;
    public static final Long DEFAULT_COIN_AMOUNT = 0L;
    public static final Integer DEFAULT_PRODUCT_TYPE = 0;
    public static final Integer DEFAULT_VIP_DURATION = 0;
    public static final Integer DEFAULT_SAVE = 0;

    /**
     * The tag number and wire type are what encoded data uses to identify a field. Changing either
     * one stops the message from matching bytes already produced with the old values.
     */
    @ProtoField(
            label = Label.REQUIRED,
            tag = 1,
            type = Datatype.INT64
    )
    // 商品id
    public final Long product_id;

    /**
     * UINT64 is carried in a signed Long, so an unsigned value above Long.MAX_VALUE comes back as
     * a negative Long.
     */
    @ProtoField(
            label = Label.REQUIRED,
            tag = 2,
            type = Datatype.UINT64
    )
    /**商品金币数量*/
    public final Long coin_amount;

    @ProtoField(
            label = Label.REQUIRED,
            tag = 3,
            type = Datatype.INT32
    )
    /**商品类型*/
    public final Integer product_type;

    @ProtoField(
            tag = 4,
            type = Datatype.STRING
    )
    /**商品标志**/
    public final String tag;

    @ProtoField(
            tag = 5,
            type = Datatype.STRING
    )
    /**商品描述**/
    public final String product_desc;

    @ProtoField(
            tag = 6,
            type = Datatype.STRING
    )
    /**贴图名称**/
    public final String sticker_name;

    @ProtoField(
            tag = 7,
            type = Datatype.STRING
    )
    /**图标地址**/
    public final String icon_url;

    @ProtoField(
            tag = 8,
            type = Datatype.INT32
    )
    /**VIP持续时间**/
    public final Integer vip_duration;

    @ProtoField(
            tag = 9,
            type = Datatype.INT32
    )
    /**赠送**/
    public final Integer save;

    /**
     * This constructor stores its arguments as given and skips the required-field check, so a
     * product with a null product_id can be created here, but not through Builder.build().
     */
    public CoinProductPB(Long product_id, Long coin_amount, Integer product_type, String tag, String product_desc, String sticker_name, String icon_url, Integer vip_duration, Integer save) {
        this.product_id = product_id;
        this.coin_amount = coin_amount;
        this.product_type = product_type;
        this.tag = tag;
        this.product_desc = product_desc;
        this.sticker_name = sticker_name;
        this.icon_url = icon_url;
        this.vip_duration = vip_duration;
        this.save = save;
    }

    /**
     * Only build() calls this constructor, after the required fields have passed the check.
     * setBuilder then lets the base class take what the builder holds beyond the nine fields, such
     * as unknown fields kept from parsing.
     */
    private CoinProductPB(Builder builder) {
        this(builder.product_id, builder.coin_amount, builder.product_type, builder.tag, builder.product_desc, builder.sticker_name, builder.icon_url, builder.vip_duration, builder.save);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof CoinProductPB)) {
            return false;
        } else {
            CoinProductPB o = (CoinProductPB)other;
            // The inherited two-argument equals is null-safe, so two messages that both leave a
            // field unset still match on that field.
            return equals(this.product_id, o.product_id) && equals(this.coin_amount, o.coin_amount) && equals(this.product_type, o.product_type) && equals(this.tag, o.tag) && equals(this.product_desc, o.product_desc) && equals(this.sticker_name, o.sticker_name) && equals(this.icon_url, o.icon_url) && equals(this.vip_duration, o.vip_duration) && equals(this.save, o.save);
        }
    }

    @Override
    public int hashCode() {
        // The cached hashCode field uses 0 to mean "not computed yet". A message whose fields all
        // hash to zero, for example one with every field null, is therefore recomputed on each
        // call. The result is stable either way.
        int result = this.hashCode;
        if(result == 0) {
            // Each step multiplies by 37 before adding the next field's hash, so field order
            // matters and large values wrap around int.
            result = (product_id != null ? product_id.hashCode() : 0);
            result = result * 37 + (coin_amount != null ? coin_amount.hashCode() : 0);
            result = result * 37 + (product_type != null ? product_type.hashCode() : 0);
            result = result * 37 + (tag != null ? tag.hashCode() : 0);
            result = result * 37 + (product_desc != null ? product_desc.hashCode() : 0);
            result = result * 37 + (sticker_name != null ? sticker_name.hashCode() : 0);
            result = result * 37 + (icon_url != null ? icon_url.hashCode() : 0);
            result = result * 37 + (vip_duration != null ? vip_duration.hashCode() : 0);
            result = result * 37 + (save != null ? save.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<CoinProductPB> {
        public Long product_id;
        public Long coin_amount;
        public Integer product_type;
        public String tag;
        public String product_desc;
        public String sticker_name;
        public String icon_url;
        public Integer vip_duration;
        public Integer save;


        /**
         * Passing null leaves every field null, the same as the no-argument constructor. Otherwise
         * the builder starts from the message's current values, and editing the builder never
         * alters that message.
         */
        public Builder(CoinProductPB message) {
            super(message);
            if(message != null) {
                this.product_id = message.product_id;
                this.coin_amount = message.coin_amount;
                this.product_type = message.product_type;
                this.tag = message.tag;
                this.product_desc = message.product_desc;
                this.sticker_name = message.sticker_name;
                this.icon_url = message.icon_url;
                this.vip_duration = message.vip_duration;
                this.save = message.save;
            }
        }

        public Builder() {

        }

        public Builder product_id(Long product_id) {
            this.product_id = product_id;
            return this;
        }

        public Builder coin_amount(Long coin_amount) {
            this.coin_amount = coin_amount;
            return this;
        }

        public Builder product_type(Integer product_type) {
            this.product_type = product_type;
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

        public Builder sticker_name(String sticker_name) {
            this.sticker_name = sticker_name;
            return this;
        }

        public Builder icon_url(String icon_url) {
            this.icon_url = icon_url;
            return this;
        }

        public Builder vip_duration(Integer vip_duration) {
            this.vip_duration = vip_duration;
            return this;
        }

        public Builder save(Integer save) {
            this.save = save;
            return this;
        }

        @Override
        public CoinProductPB build() {
            // checkRequiredFields throws IllegalStateException when product_id, coin_amount or
            // product_type is still null. Optional fields may stay null.
            checkRequiredFields();
            return new CoinProductPB(this);
        }
    }
}
