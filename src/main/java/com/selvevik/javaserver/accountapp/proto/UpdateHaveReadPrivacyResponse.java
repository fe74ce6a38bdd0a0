/*
 * Wraps the int32 result code returned after the enable-flag update, as a Wire message whose
 * Builder must have ret set before build succeeds.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateHaveReadPrivacyResponse extends Message {
	private static final long serialVersionUID = 0L;
	public static final Integer DEFAULT_RET = 0;
	/**
	 * Required on the wire; only Builder.build enforces this, and the public constructor stores
	 * whatever it is given, null included.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	public UpdateHaveReadPrivacyResponse(Integer ret) {
		this.ret = ret;
	}

	private UpdateHaveReadPrivacyResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof UpdateHaveReadPrivacyResponse))
			return false;
		return equals(ret, ((UpdateHaveReadPrivacyResponse) obj).ret);
	}

	public int hashCode() {
		// ret=-1 hashes to -1 and is cached; ret=0 and null both give 0, which is never cached and
		// is recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			com.squareup.wire.Message.Builder<UpdateHaveReadPrivacyResponse> {

		public Integer ret;

		public Builder() {

		}

		/**
		 * A null message leaves ret null, so build would then throw until ret is set.
		 */
		public Builder(UpdateHaveReadPrivacyResponse message) {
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
		public UpdateHaveReadPrivacyResponse build() {
			checkRequiredFields();
			return new UpdateHaveReadPrivacyResponse(this);
		}
	}
}
