/*
 * Immutable Wire reply holding a required int32 ret and an optional nested HiCoinUserCoinAccountPB
 * account. It is built either directly or by Builder.build(), which rejects a null ret. Equality
 * and the lazily cached hash both use ret and account, so the nested message's own equality
 * decides the result.
 */
package com.selvevik.javaserver.imwallet.proto;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HiCoinGetUserCoinAccountResponse extends Message {

	public static final Integer DEFAULT_RET = 0;
	private static final long serialVersionUID = 0L;
	@ProtoField(tag = 1, type = INT32, label = REQUIRED)
	public final Integer ret;
	/**
	 * No type attribute is given, so the annotation's default datatype applies, which is an
	 * embedded message of the field's declared class.
	 */
	@ProtoField(tag = 2)
	public final HiCoinUserCoinAccountPB account;

	public HiCoinGetUserCoinAccountResponse(Integer ret, HiCoinUserCoinAccountPB account) {
		this.ret = ret;
		this.account = account;
	}

	private HiCoinGetUserCoinAccountResponse(Builder builder) {
		this(builder.ret, builder.account);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof HiCoinGetUserCoinAccountResponse)) {
			return false;
		}
		HiCoinGetUserCoinAccountResponse o = (HiCoinGetUserCoinAccountResponse) other;
		return equals(ret, o.ret) && equals(account, o.account);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = (ret != null ? ret.hashCode() : 0);
			// The account's own hashCode feeds in, so a null account adds 0 and the hash is just
			// ret*37.
			result = result * 37 + (account != null ? account.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<HiCoinGetUserCoinAccountResponse> {

		public Integer ret;
		public HiCoinUserCoinAccountPB account;

		public Builder() {
		}

		public Builder(HiCoinGetUserCoinAccountResponse message) {
			super(message);
			// A null source returns early and leaves ret and account null, so build() would throw
			// until ret is set.
			if (message == null)
				return;
			this.ret = message.ret;
			this.account = message.account;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder account(HiCoinUserCoinAccountPB account) {
			this.account = account;
			return this;
		}

		@Override
		public HiCoinGetUserCoinAccountResponse build() {
			checkRequiredFields();
			return new HiCoinGetUserCoinAccountResponse(this);
		}
	}
}
