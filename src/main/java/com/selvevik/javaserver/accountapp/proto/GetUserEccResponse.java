/*
 * Wire response message with a required INT32 ret and one optional nested UserEccPB. Builder sets
 * both fields, and build() checks ret before the private constructor runs. equals and hashCode
 * compare the nested message through its own equals and hashCode.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * userEccPB is absent when the user has no key.
 */
public final class GetUserEccResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	/**
	 * With no label or type given, this field is an optional nested message whose type comes from
	 * the Java field.
	 */
	@ProtoField(tag = 2)
	public final UserEccPB userEccPB;

	public GetUserEccResponse(Integer ret, UserEccPB userEccPB) {
		this.ret = ret;
		this.userEccPB = userEccPB;
	}

	private GetUserEccResponse(Builder builder) {
		this(builder.ret, builder.userEccPB);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUserEccResponse))
			return false;
		GetUserEccResponse o = (GetUserEccResponse) other;
		return equals(ret, o.ret) && equals(userEccPB, o.userEccPB);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null userEccPB adds 0, while the list-holding messages in this package add 1 for a
			// null list.
			result = result * 37 + (userEccPB != null ? userEccPB.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserEccResponse> {

		public Integer ret;
		public UserEccPB userEccPB;

		public Builder() {
		}

		public Builder(GetUserEccResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			// The builder takes the same UserEccPB reference that the message holds.
			this.userEccPB = message.userEccPB;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder userEccPB(UserEccPB userEccPB) {
			this.userEccPB = userEccPB;
			return this;
		}

		@Override
		public GetUserEccResponse build() {
			checkRequiredFields();
			return new GetUserEccResponse(this);
		}
	}
}
