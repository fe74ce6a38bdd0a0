/*
 * Immutable Wire request for a user's deposit address in one coin account. It names the account by
 * a required uint64 uid and a required string symbol, with an optional MobRequestBase header.
 * Values go into the nested Builder through chained setters, and build() verifies that uid and
 * symbol are both set before the private constructor copies them out. equals and the cached
 * hashCode cover all three fields in declaration order.
 */
package com.selvevik.javaserver.imwallet.proto;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class HiCoinGetUserCoinAccountDepositAddressRequest extends Message {

	public static final Long DEFAULT_UID = 0l;
	public static final String DEFAULT_SYMBOL = "";
	private static final long serialVersionUID = 0L;
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;
	/**
	 * REQUIRED is enforced only as non-null, and only by build(). The public constructor performs
	 * no check, so direct construction can leave symbol null.
	 */
	@ProtoField(tag = 3, type = STRING, label = REQUIRED)
	public final String symbol;

	public HiCoinGetUserCoinAccountDepositAddressRequest(MobRequestBase baseinfo, Long uid, String symbol) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.symbol = symbol;
	}

	private HiCoinGetUserCoinAccountDepositAddressRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.symbol);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof HiCoinGetUserCoinAccountDepositAddressRequest)) {
			return false;
		}
		HiCoinGetUserCoinAccountDepositAddressRequest o = (HiCoinGetUserCoinAccountDepositAddressRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(symbol, o.symbol);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = (baseinfo != null ? baseinfo.hashCode() : 0);
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// String.hashCode is content-based, so equal symbols hash alike; e.g. baseinfo null,
			// uid 1, symbol "ab" (hash 3105) gives 1*37+3105=3142.
			result = result * 37 + (symbol != null ? symbol.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<HiCoinGetUserCoinAccountDepositAddressRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public String symbol;

		public Builder() {
		}

		public Builder(HiCoinGetUserCoinAccountDepositAddressRequest message) {
			// Copies through super first; a null message leaves every field unset.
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
		public HiCoinGetUserCoinAccountDepositAddressRequest build() {
			checkRequiredFields();
			return new HiCoinGetUserCoinAccountDepositAddressRequest(this);
		}
	}

}
