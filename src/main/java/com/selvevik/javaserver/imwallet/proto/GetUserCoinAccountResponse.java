/*
 * Immutable Wire message replying to a coin-account lookup, made of a required int32 ret plus an
 * optional UserCoinAccountPB. It is built either through the public constructor or through
 * Builder.build(), which rejects a missing ret before construction. Equality and the cached hash
 * both cover the two fields.
 */
package com.selvevik.javaserver.imwallet.proto;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetUserCoinAccountResponse extends Message {

	public static final Integer DEFAULT_RET = 0;
	private static final long serialVersionUID = 0L;
	@ProtoField(tag = 1, type = INT32, label = REQUIRED)
	public final Integer ret;
	/**
	 * Optional, so a message built without an account keeps null here, and equals and hashCode
	 * treat null as a value of its own.
	 */
	@ProtoField(tag = 2)
	public final UserCoinAccountPB account;

	public GetUserCoinAccountResponse(Integer ret, UserCoinAccountPB account) {
		this.ret = ret;
		this.account = account;
	}

	private GetUserCoinAccountResponse(Builder builder) {
		this(builder.ret, builder.account);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof GetUserCoinAccountResponse)) {
			return false;
		}
		GetUserCoinAccountResponse o = (GetUserCoinAccountResponse) other;
		return equals(ret, o.ret) && equals(account, o.account);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = (ret != null ? ret.hashCode() : 0);
			result = result * 37 + (account != null ? account.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<GetUserCoinAccountResponse> {

		public Integer ret;
		public UserCoinAccountPB account;

		public Builder() {
		}

		public Builder(GetUserCoinAccountResponse message) {
			// super(message) runs before the null check, so a null message yields an empty builder
			// with nothing copied. Otherwise the account reference is shared with the source, not
			// duplicated.
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.account = message.account;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder account(UserCoinAccountPB account) {
			this.account = account;
			return this;
		}

		@Override
		public GetUserCoinAccountResponse build() {
			checkRequiredFields();
			return new GetUserCoinAccountResponse(this);
		}
	}
}
