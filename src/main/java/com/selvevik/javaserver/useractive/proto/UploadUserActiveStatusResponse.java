/*
 * Immutable Wire message returning the int32 result code, ret, for an uploaded active status. It
 * has the same shape as the unsubscribe response: one required field, a Builder whose build()
 * enforces it, and equality and a cached hash based on ret alone.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UploadUserActiveStatusResponse extends Message {
	private static final long serialVersionUID = 0L;
	public static final Integer DEFAULT_RET = Integer.valueOf(0);

	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	public UploadUserActiveStatusResponse(final Integer ret) {
		this.ret = ret;
	}

	/**
	 * Unknown fields held by the builder are attached after ret is set.
	 */
	private UploadUserActiveStatusResponse(final Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(final Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UploadUserActiveStatusResponse))
			return false;
		return equals(this.ret, ((UploadUserActiveStatusResponse) other).ret);
	}

	@Override
	public int hashCode() {
		// Zero doubles as "not computed", so ret 0 or null recomputes the hash on each call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<UploadUserActiveStatusResponse> {
		public Integer ret;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder whose build() will throw until ret is set.
		 */
		public Builder(final UploadUserActiveStatusResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
		}

		public Builder ret(final Integer ret) {
			this.ret = ret;
			return this;
		}

		@Override
		public UploadUserActiveStatusResponse build() {
			checkRequiredFields();
			return new UploadUserActiveStatusResponse(this);
		}
	}
}
