/*
 * Immutable Wire protobuf message that holds only a required int32 result code in reply to an
 * interest update; it is built through the nested Builder, whose build() refuses a null ret.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SetInterestResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(type = Datatype.INT32, tag = 1, label = Label.REQUIRED)
	public final Integer ret;

	public SetInterestResponse(Integer ret) {
		this.ret = ret;
	}

	private SetInterestResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SetInterestResponse))
			return false;
		SetInterestResponse o = (SetInterestResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		// The cached hash is just ret's value. For example, ret=5 hashes to 5, while ret=0 gives 0
		// and is recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SetInterestResponse> {

		public Integer ret;

		public Builder() {
		}

		/**
		 * A null message returns an empty builder, whose ret must still be set before build().
		 */
		public Builder(SetInterestResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		@Override
		public SetInterestResponse build() {
			checkRequiredFields();
			return new SetInterestResponse(this);
		}
	}
}
