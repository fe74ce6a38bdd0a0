/*
 * Describes one coin record as a protobuf message with five required fields (date, product id and
 * type, coin amount, charge type) followed by four optional ones (sticker name, icon URL, VIP
 * duration, recharge price). A Builder collects values through chained setters, and build()
 * refuses to construct the message while any required field is null; the public constructor skips
 * that check. equals and hashCode cover all nine fields in the same order, so a field added to one
 * must also go into the other, the Builder fields and the Builder copy constructor.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetCoinRecordByClientPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Reader fallbacks for each field; neither constructor applies them, so an optional field that
	 * was never set stays null rather than taking these values.
	 */
	public static final Long DEFAULT_DATE = Long.valueOf(0L);
	public static final String DEFAULT_PRODUCT_ID = "";
	public static final Integer DEFAULT_PRODUCT_TYPE = Integer.valueOf(0);
	public static final Long DEFAULT_COIN_AMOUNT = Long.valueOf(0L);
	public static final Integer DEFAULT_CHARGE_TYPE = Integer.valueOf(0);
	public static final String DEFAULT_STICKER_NAME = "";
	public static final String DEFAULT_ICON_URL = "";
	public static final Long DEFAULT_VIP_DURATION = Long.valueOf(0L);
	public static final String DEFAULT_RECHARGE_PRICE = "";

	/**
	 * Tags 1 to 5 are REQUIRED and must be non-null before build(); the tag numbers fix the wire
	 * layout, so renumbering breaks messages already encoded.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.UINT64)
	public final Long date;

	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.STRING)
	public final String product_id;

	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.INT32)
	public final Integer product_type;

	/**
	 * coin_amount is INT64 while date and vip_duration are UINT64; all three are held in a signed
	 * Long.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.INT64)
	public final Long coin_amount;

	@ProtoField(label = Label.REQUIRED, tag = 5, type = Datatype.INT32)
	public final Integer charge_type;

	/**
	 * Fields without a label are optional and may be null in a built message.
	 */
	@ProtoField(tag = 6, type = Datatype.STRING)
	public final String sticker_name;

	@ProtoField(tag = 7, type = Datatype.STRING)
	public final String icon_url;

	@ProtoField(tag = 8, type = Datatype.UINT64)
	public final Long vip_duration;

	@ProtoField(tag = 9, type = Datatype.STRING)
	public final String recharge_price;

	public GetCoinRecordByClientPB(Long date, String product_id,
			Integer product_type, Long coin_amount, Integer charge_type,
			String sticker_name, String icon_url, Long vip_duration,
			String recharge_price) {
		this.date = date;
		this.product_id = product_id;
		this.product_type = product_type;
		this.coin_amount = coin_amount;
		this.charge_type = charge_type;
		this.sticker_name = sticker_name;
		this.icon_url = icon_url;
		this.vip_duration = vip_duration;
		this.recharge_price = recharge_price;
	}

	/**
	 * Reached only from build(), after checkRequiredFields has passed.
	 */
	private GetCoinRecordByClientPB(Builder builder) {
		this(builder.date, builder.product_id, builder.product_type,
				builder.coin_amount, builder.charge_type, builder.sticker_name,
				builder.icon_url, builder.vip_duration, builder.recharge_price);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetCoinRecordByClientPB))
			return false;
		GetCoinRecordByClientPB o = (GetCoinRecordByClientPB) other;
		return equals(date, o.date) && equals(product_id, o.product_id)
				&& equals(product_type, o.product_type)
				&& equals(coin_amount, o.coin_amount)
				&& equals(charge_type, o.charge_type)
				&& equals(sticker_name, o.sticker_name)
				&& equals(icon_url, o.icon_url)
				&& equals(vip_duration, o.vip_duration)
				&& equals(recharge_price, o.recharge_price);
	}

	@Override
	public int hashCode() {
		// Cached in the inherited hashCode field with 0 meaning not computed yet, so a message
		// whose fields really hash to 0 recomputes on each call. Each null field contributes 0
		// before the next multiply by 37.
		int result = hashCode;
		if (result == 0) {
			result = date != null ? date.hashCode() : 0;
			result = result * 37 + (product_id != null ? product_id.hashCode() : 0);
			result = result * 37 + (product_type != null ? product_type.hashCode() : 0);
			result = result * 37 + (coin_amount != null ? coin_amount.hashCode() : 0);
			result = result * 37 + (charge_type != null ? charge_type.hashCode() : 0);
			result = result * 37 + (sticker_name != null ? sticker_name.hashCode() : 0);
			result = result * 37 + (icon_url != null ? icon_url.hashCode() : 0);
			result = result * 37 + (vip_duration != null ? vip_duration.hashCode() : 0);
			result = result * 37 + (recharge_price != null ? recharge_price.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<GetCoinRecordByClientPB> {

		public Long date;
		public String product_id;
		public Integer product_type;
		public Long coin_amount;
		public Integer charge_type;
		public String sticker_name;
		public String icon_url;
		public Long vip_duration;
		public String recharge_price;

		public Builder() {
		}

		/**
		 * Copies every field of an existing message so it can be changed and rebuilt; a null
		 * message leaves all fields null.
		 */
		public Builder(GetCoinRecordByClientPB message) {
			super(message);
			if (message == null)
				return;
			this.date = message.date;
			this.product_id = message.product_id;
			this.product_type = message.product_type;
			this.coin_amount = message.coin_amount;
			this.charge_type = message.charge_type;
			this.sticker_name = message.sticker_name;
			this.icon_url = message.icon_url;
			this.vip_duration = message.vip_duration;
			this.recharge_price = message.recharge_price;
		}

		public Builder date(Long date) {
			this.date = date;
			return this;
		}

		public Builder product_id(String product_id) {
			this.product_id = product_id;
			return this;
		}
		
		public Builder product_type(Integer product_type) {
			this.product_type = product_type;
			return this;
		}
		
		public Builder coin_amount(Long coin_amount) {
			this.coin_amount = coin_amount;
			return this;
		}
		
		public Builder charge_type(Integer charge_type) {
			this.charge_type = charge_type;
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
		
		public Builder vip_duration(Long vip_duration) {
			this.vip_duration = vip_duration;
			return this;
		}
		
		public Builder recharge_price(String recharge_price) {
			this.recharge_price = recharge_price;
			return this;
		}

		@Override
		public GetCoinRecordByClientPB build() {
			// Fails if any of the five required fields is still null, before the message is
			// created.
			checkRequiredFields();
			return new GetCoinRecordByClientPB(this);
		}

	}

}
