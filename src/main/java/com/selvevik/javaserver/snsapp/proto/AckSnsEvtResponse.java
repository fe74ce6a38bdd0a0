/*
 * Immutable protobuf response that holds a single required integer result code, ret, set through
 * the nested Builder. build() checks that ret is present before the private constructor copies it
 * into the final field; equals and hashCode depend on ret alone.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AckSnsEvtResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	public AckSnsEvtResponse(Integer ret) {
		super();
		this.ret = ret;
	}

	private AckSnsEvtResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AckSnsEvtResponse))
			return false;
		AckSnsEvtResponse o = (AckSnsEvtResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The hash is just ret's own hash, cached in the inherited field; a ret of 0 or null
			// hashes to 0, which never counts as cached, so it is recomputed on each call.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AckSnsEvtResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(AckSnsEvtResponse message) {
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
		public AckSnsEvtResponse build() {
			checkRequiredFields();
			return new AckSnsEvtResponse(this);
		}
	}
}
