/*
 * Immutable Wire protobuf message asking for one user's coin account, keyed by a required uint64
 * uid and a required int32 coin_type, with an optional MobRequestBase header in tag 1. Callers
 * either use the public constructor, which checks nothing, or fill the nested Builder and call
 * build(). build() verifies the required fields before the private constructor copies them out.
 * equals and hashCode both cover all three fields, and the hash is cached in the inherited
 * hashCode field after its first computation.
 */
package com.selvevik.javaserver.imwallet.proto;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetUserCoinAccountRequest extends Message {

	/**
	 * Defaults are published for readers only; the constructors never substitute them, so a null
	 * uid or coin_type stays null.
	 */
	public static final Long DEFAULT_UID = 0l;
	public static final Integer DEFAULT_COIN_TYPE = 0;
	private static final long serialVersionUID = 0L;
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	/**
	 * UINT64 is held in a signed Long, so uid values above Long.MAX_VALUE would read as negative
	 * numbers in Java.
	 */
	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;
	@ProtoField(tag = 3, type = INT32, label = REQUIRED)
	public final Integer coin_type;

	public GetUserCoinAccountRequest(MobRequestBase baseinfo, Long uid,
			Integer coin_type) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.coin_type = coin_type;

	}

	private GetUserCoinAccountRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.coin_type);
		// Runs after this(...) has assigned the fields, so the base Message can take builder-held
		// state, such as unknown fields, along with it.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof GetUserCoinAccountRequest)) {
			return false;
		}
		GetUserCoinAccountRequest o = (GetUserCoinAccountRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(coin_type, o.coin_type);
	}

	@Override
	public int hashCode() {
		// Zero marks the hash as not yet computed; e.g. baseinfo null, uid 5, coin_type 2 gives 0,
		// then 0*37+5=5, then 5*37+2=187, which is stored for later calls.
		int result = hashCode;
		if (result == 0) {
			result = (baseinfo != null ? baseinfo.hashCode() : 0);
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (coin_type != null ? coin_type.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<GetUserCoinAccountRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Integer coin_type;

		public Builder() {
		}

		public Builder(GetUserCoinAccountRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.coin_type = message.coin_type;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder coin_type(Integer coin_type) {
			this.coin_type = coin_type;
			return this;
		}

		@Override
		public GetUserCoinAccountRequest build() {
			checkRequiredFields();
			return new GetUserCoinAccountRequest(this);
		}
	}

}
