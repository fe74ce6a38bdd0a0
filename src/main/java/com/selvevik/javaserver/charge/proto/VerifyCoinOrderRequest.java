/*
 * Request to verify a coin order, made of an optional MobRequestBase header plus three required
 * fields: a uid, a device type and a receipt string, each placed by its ProtoField tag. The
 * Builder copies an existing request or starts empty, and build() checks that uid, device_type and
 * receipt are all non-null before constructing. The public constructor does not check, so a
 * message built that way can lack required fields.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class VerifyCoinOrderRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Reader fallbacks only; neither constructor substitutes them for null.
	 */
	public static final Long DEFAULT_UID = Long.valueOf(0L);
	public static final Integer DEFAULT_DEVICE_TYPE = Integer.valueOf(0);
	public static final String DEFAULT_RECEIPT = "";

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
	public final Long uid;

	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.INT32)
	public final Integer device_type;

	/**
	 * The receipt is carried as a STRING; this class neither parses nor checks it.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.STRING)
	public final String receipt;

	public VerifyCoinOrderRequest(MobRequestBase baseinfo, Long uid,
			Integer device_type, String receipt)
	{
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.device_type = device_type;
		this.receipt = receipt;
	}

	private VerifyCoinOrderRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.device_type,
				builder.receipt);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof VerifyCoinOrderRequest))
			return false;
		VerifyCoinOrderRequest o = (VerifyCoinOrderRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(device_type, o.device_type)
				&& equals(receipt, o.receipt);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: null baseinfo, uid 3, device_type 1 and null receipt give 0, then 3, then
			// 3*37+1 = 112, then 112*37+0 = 4144.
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
			Message.Builder<VerifyCoinOrderRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Integer device_type;
		public String receipt;

		public Builder() {
		}

		/**
		 * A null message yields an empty builder, since super(message) runs before the null check
		 * and the early return skips the field copy.
		 */
		public Builder(VerifyCoinOrderRequest message) {
			super(message);
			if (message == null)
				return;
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
		public VerifyCoinOrderRequest build() {
			checkRequiredFields();
			return new VerifyCoinOrderRequest(this);
		}

	}

}
