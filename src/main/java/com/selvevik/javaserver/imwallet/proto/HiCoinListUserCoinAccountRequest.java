/*
 * Immutable Wire request for the HiCoinListUserCoinAccount call, carrying only a required uint64
 * uid and an optional MobRequestBase header. The nested Builder takes both values by chained
 * setters, and build() refuses a null uid. equals and the cached hashCode use both fields.
 */
package com.selvevik.javaserver.imwallet.proto;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class HiCoinListUserCoinAccountRequest extends Message {

	public static final Long DEFAULT_UID = 0l;
	private static final long serialVersionUID = 0L;
	/**
	 * Tag 1 is optional and may be left null; in that case its hash contributes 0.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;

	public HiCoinListUserCoinAccountRequest(MobRequestBase baseinfo, Long uid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
	}

	private HiCoinListUserCoinAccountRequest(Builder builder) {
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof HiCoinListUserCoinAccountRequest)) {
			return false;
		}
		HiCoinListUserCoinAccountRequest o = (HiCoinListUserCoinAccountRequest) other;
		// Uses Message's null-safe equals helper, so two requests with null baseinfo and the same
		// uid are equal.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = (baseinfo != null ? baseinfo.hashCode() : 0);
			// E.g. null baseinfo and uid 9 hash to 0*37+9=9, which is stored in the inherited
			// field.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<HiCoinListUserCoinAccountRequest> {

		public MobRequestBase baseinfo;
		public Long uid;

		public Builder() {
		}

		public Builder(HiCoinListUserCoinAccountRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		@Override
		public HiCoinListUserCoinAccountRequest build() {
			// Throws before construction while uid is still null.
			checkRequiredFields();
			return new HiCoinListUserCoinAccountRequest(this);
		}
	}

}
