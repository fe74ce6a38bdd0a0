package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ResetPayPwdResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Reader-side fallback for an absent ret.
	 */
	public static final Integer DEFAULT_RET = 0;

	/**
	 * 返回值
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	public ResetPayPwdResponse(Integer ret) {
		this.ret = ret;
	}

	private ResetPayPwdResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ResetPayPwdResponse)) {
			return false;
		}
		ResetPayPwdResponse o = (ResetPayPwdResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: ret 5 gives hash 5. Ret 0 or null gives 0, which marks "not computed", so
			// it is recomputed on each call.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ResetPayPwdResponse> {

		public Integer ret;

		public Builder() {
		}

		/**
		 * A null source gives an empty builder.
		 */
		public Builder(ResetPayPwdResponse message) {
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
		public ResetPayPwdResponse build() {
			checkRequiredFields();
			return new ResetPayPwdResponse(this);
		}
	}

}
