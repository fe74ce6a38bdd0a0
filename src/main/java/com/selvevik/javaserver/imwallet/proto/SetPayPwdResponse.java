package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SetPayPwdResponse extends Message {

	private static final long serialVersionUID = 0L;
	/**
	 * Fallback a reader can use when ret is absent.
	 */
	public static final Integer DEFAULT_RET = 0;

	/**
	 * 返回值
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	public SetPayPwdResponse(Integer ret) {
		this.ret = ret;
	}

	private SetPayPwdResponse(Builder builder) {
		// Delegates to the public constructor first, since Java requires this(...) to be the first
		// statement. It then passes the builder to the Message base.
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof SetPayPwdResponse)) {
			return false;
		}
		SetPayPwdResponse o = (SetPayPwdResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A hash of 0 acts as the "not computed" marker, so ret 0 recomputes on each call.
			// Other values, such as ret 3 giving 3, are kept.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SetPayPwdResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(SetPayPwdResponse message) {
			super(message);
			if (message == null) {
				return;
			}
			this.ret = message.ret;
		}

		/**
		 * 返回值
		 */
		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		@Override
		public SetPayPwdResponse build() {
			// Throws when ret is null.
			checkRequiredFields();
			return new SetPayPwdResponse(this);
		}
	}

}
