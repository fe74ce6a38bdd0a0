/*
 * Immutable protobuf response that holds a single required integer result code, ret. The nested
 * Builder collects ret, and build() checks it is set before the private constructor copies it into
 * the final field; equals and hashCode rest on ret alone.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DelTopicResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	public DelTopicResponse(Integer ret) {
		super();
		this.ret = ret;
	}

	private DelTopicResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof DelTopicResponse))
			return false;
		DelTopicResponse o = (DelTopicResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A ret of null or 0 yields 0, which the inherited cache reads as not computed, so
			// that hash is recomputed on every call.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<DelTopicResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(DelTopicResponse message) {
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
		public DelTopicResponse build() {
			// Throws before construction when ret is unset.
			checkRequiredFields();
			return new DelTopicResponse(this);
		}
	}
}
