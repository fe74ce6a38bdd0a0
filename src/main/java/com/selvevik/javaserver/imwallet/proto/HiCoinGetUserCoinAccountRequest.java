/*
 * Immutable Wire request for one user's coin account named by symbol, with a required uint64 uid,
 * a required string symbol and an optional MobRequestBase header. It matches
 * HiCoinGetUserCoinAccountDepositAddressRequest field for field and tag for tag, yet the two types
 * never compare equal because equals checks instanceof first. The nested Builder gathers values,
 * and build() checks the two required ones before construction.
 */
package com.selvevik.javaserver.imwallet.proto;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class HiCoinGetUserCoinAccountRequest extends Message {

	public static final Long DEFAULT_UID = 0l;
	public static final String DEFAULT_SYMBOL = "";
	private static final long serialVersionUID = 0L;
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	/**
	 * Stored as a signed Long although declared UINT64; ids beyond Long.MAX_VALUE would appear
	 * negative.
	 */
	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;
	@ProtoField(tag = 3, type = STRING, label = REQUIRED)
	public final String symbol;

	public HiCoinGetUserCoinAccountRequest(MobRequestBase baseinfo, Long uid, String symbol) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.symbol = symbol;
	}

	private HiCoinGetUserCoinAccountRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.symbol);
		// setBuilder comes after the field assignments done by this(...), letting the base Message
		// take builder state such as unknown fields.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof HiCoinGetUserCoinAccountRequest)) {
			return false;
		}
		HiCoinGetUserCoinAccountRequest o = (HiCoinGetUserCoinAccountRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(symbol, o.symbol);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = (baseinfo != null ? baseinfo.hashCode() : 0);
			// E.g. baseinfo null, uid 2, symbol "ab": 0*37+2=2, then 2*37+3105=3179; any int
			// overflow simply wraps.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (symbol != null ? symbol.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<HiCoinGetUserCoinAccountRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public String symbol;

		public Builder() {
		}

		public Builder(HiCoinGetUserCoinAccountRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.symbol = message.symbol;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder symbol(String symbol) {
			this.symbol = symbol;
			return this;
		}

		@Override
		public HiCoinGetUserCoinAccountRequest build() {
			checkRequiredFields();
			return new HiCoinGetUserCoinAccountRequest(this);
		}
	}

}
