/*
 * Wraps the single required result code of a push acknowledgement in a Wire protobuf message,
 * built through its Builder.
 */
package com.selvevik.javaserver.cocopush.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AckPushResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	/**
	 * 结果码
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
	public final Integer ret;

	/**
	 * Skips the required check, so ret may be null here.
	 */
	public AckPushResponse(Integer ret) {
		this.ret = ret;
	}

	private AckPushResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof AckPushResponse)) {
			return false;
		}
		AckPushResponse o = (AckPushResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		// With only ret, the hash is the Integer's value, so ret 5 hashes to 5. A ret of 0 or null
		// hashes to 0 and is recomputed on each call, since 0 marks an empty cache.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AckPushResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(AckPushResponse message) {
			super(message);
			if (message == null) {
				return;
			}
			this.ret = message.ret;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		@Override
		public AckPushResponse build() {
			// Throws if ret was never set.
			checkRequiredFields();
			return new AckPushResponse(this);
		}
	}
}
