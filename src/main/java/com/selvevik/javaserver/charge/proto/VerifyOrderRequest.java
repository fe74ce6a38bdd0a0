/*
 * Holds a purchase-verification request as a Wire protobuf message with request base info, a user
 * id, a client device type and a receipt string. Callers fill a Builder and call build(), which
 * checks the three REQUIRED fields before the private constructor copies the builder's values into
 * the immutable message. Equality and the cached hash cover all four fields.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class VerifyOrderRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * The constructors never apply these defaults. An unset field stays null in the message, so a
	 * reader has to fall back to the constant itself.
	 */
	public static final Long DEFAULT_UID = 0L;
	public static final Integer DEFAULT_DEVICE_TYPE = 0;
	public static final String DEFAULT_RECEIPT = "";

	/**
	 * 请求的基础信息
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * 用户的id
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
	public final Long uid;

	/**
	 * 客户端设备类型
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.INT32)
	public final Integer device_type;

	/**
	 * 购买凭据
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.STRING)
	public final String receipt;

	/**
	 * Stores the values as given, with no required-field check, so a null uid, device_type or
	 * receipt can only get in through this constructor.
	 */
	public VerifyOrderRequest(MobRequestBase baseinfo, Long uid,
			Integer device_type, String receipt) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.device_type = device_type;
		this.receipt = receipt;
	}

	private VerifyOrderRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.device_type,
				builder.receipt);
		// Carries over any unknown fields that the builder collected.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof VerifyOrderRequest)) {
			return false;
		}
		VerifyOrderRequest o = (VerifyOrderRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(device_type, o.device_type)
				&& equals(receipt, o.receipt);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
		// hash that works out to 0 is recomputed on each call and gives the same value.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37
					+ (device_type != null ? device_type.hashCode() : 0);
			result = result * 37 + (receipt != null ? receipt.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<VerifyOrderRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Integer device_type;
		public String receipt;

		public Builder() {
		}

		/**
		 * A null message leaves every field null, the same as the no-argument constructor.
		 */
		public Builder(VerifyOrderRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.device_type = message.device_type;
			this.receipt = message.receipt;
		}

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

		public Builder receipt(String receipt) {
			this.receipt = receipt;
			return this;
		}

		@Override
		public VerifyOrderRequest build() {
			// Fails the build when uid, device_type or receipt is still null. baseinfo may be left
			// unset.
			checkRequiredFields();
			return new VerifyOrderRequest(this);
		}
	}
}
