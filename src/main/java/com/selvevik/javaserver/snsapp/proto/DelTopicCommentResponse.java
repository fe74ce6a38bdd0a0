/*
 * Immutable protobuf response that carries one required integer result code, ret. It is built
 * through the nested Builder, whose build() checks that ret is set before the private constructor
 * copies it into the final field. equals compares ret only, and hashCode is ret's hash, cached in
 * the inherited field.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class DelTopicCommentResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	public DelTopicCommentResponse(Integer ret) {
		super();
		this.ret = ret;
	}

	private DelTopicCommentResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof DelTopicCommentResponse))
			return false;
		DelTopicCommentResponse o = (DelTopicCommentResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// ret 5 hashes to 5; a null or 0 ret gives 0, which the cache treats as not computed,
			// so it is redone each call.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<DelTopicCommentResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(DelTopicCommentResponse message) {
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
		public DelTopicCommentResponse build() {
			// Fails here, before construction, when ret was never set.
			checkRequiredFields();
			return new DelTopicCommentResponse(this);
		}
	}
}
