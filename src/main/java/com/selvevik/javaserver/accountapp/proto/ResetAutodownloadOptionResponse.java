/*
 * Wire response message with a single required INT32 ret. Builder sets ret, and build() checks it
 * before the private constructor registers the builder with the base class.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Only ret defines equality and the hash, so any two responses with equal ret values are equal.
 */
public final class ResetAutodownloadOptionResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	public ResetAutodownloadOptionResponse(Integer ret) {
		this.ret = ret;
	}

	private ResetAutodownloadOptionResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof ResetAutodownloadOptionResponse))
			return false;
		ResetAutodownloadOptionResponse o = (ResetAutodownloadOptionResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// ret 12 hashes to 12 and is cached. ret 0 or null gives 0, which is recomputed on
			// each call.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ResetAutodownloadOptionResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(ResetAutodownloadOptionResponse message) {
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
		public ResetAutodownloadOptionResponse build() {
			checkRequiredFields();
			return new ResetAutodownloadOptionResponse(this);
		}
	}
}
