/*
 * Requests the cash-charge product list for one user and device type, as an immutable Wire
 * protobuf message. The layout is the same as the coin variant: an optional MobRequestBase plus
 * required uid and device_type. Values pass from the Builder through build(), which enforces the
 * required pair, into the private constructor. equals and a cached hashCode cover all three
 * fields.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetCashChargeProductListRequest extends Message {

	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_UID = 0L;
	public static final Integer DEFAULT_DEVICE_TYPE = 0;

	/**
	 * With only a tag, Wire takes the message type from the field class and treats the field as
	 * optional.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
	public final Long uid;

	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.INT32)
	public final Integer device_type;

	/**
	 * No validation here: callers bypassing the Builder can leave uid or device_type null.
	 */
	public GetCashChargeProductListRequest(MobRequestBase baseinfo, Long uid, Integer device_type) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.device_type = device_type;
	}

	private GetCashChargeProductListRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.device_type);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (!(other instanceof GetCashChargeProductListRequest)) {
			return false;
		} else {
			GetCashChargeProductListRequest o = (GetCashChargeProductListRequest) other;
			return equals(this.baseinfo, o.baseinfo) && equals(this.uid, o.uid)
					&& equals(this.device_type, o.device_type);
		}
	}

	@Override
	public int hashCode() {
		int result = this.hashCode;
		if (result == 0) {
			// Example: baseinfo null, uid 2, device_type 3 gives 0, then 2, then 2*37+3 = 77.
			result = (baseinfo != null ? baseinfo.hashCode() : 0);
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (device_type != null ? device_type.hashCode() : 0);
			this.hashCode = result;
		}

		return result;
	}

	public static final class Builder extends com.squareup.wire.Message.Builder<GetCashChargeProductListRequest> {
		public Long uid;

		public Integer device_type;

		public MobRequestBase baseinfo;

		/**
		 * A null source gives an empty builder. Otherwise field references are copied, so baseinfo
		 * is shared, not cloned.
		 */
		public Builder(GetCashChargeProductListRequest message) {
			super(message);
			if (message != null) {
				this.baseinfo = message.baseinfo;
				this.uid = message.uid;
				this.device_type = message.device_type;
			}
		}

		public Builder() {
		};

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder device_type(Integer device_type) {
			this.device_type = device_type;
			return this;
		}

		@Override
		public GetCashChargeProductListRequest build() {
			// Throws IllegalStateException when uid or device_type is missing.
			this.checkRequiredFields();
			return new GetCashChargeProductListRequest(this);
		}
	}
}
