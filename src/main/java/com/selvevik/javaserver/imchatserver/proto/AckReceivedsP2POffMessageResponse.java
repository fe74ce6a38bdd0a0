/*
 * Holds an immutable Wire protobuf message with one required signed 32-bit field, ret. It is built
 * through a nested Builder whose build() runs checkRequiredFields before the private constructor,
 * and equals and hashCode depend on ret alone.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AckReceivedsP2POffMessageResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	public AckReceivedsP2POffMessageResponse(Integer ret) {
		this.ret = ret;
	}

	private AckReceivedsP2POffMessageResponse(AckReceivedsP2POffMessageResponse.Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AckReceivedsP2POffMessageResponse))
			return false;
		AckReceivedsP2POffMessageResponse o = (AckReceivedsP2POffMessageResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. A
		// ret of 3 yields 3 and is cached, while a ret of 0 or null yields 0 and is recomputed on
		// each call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AckReceivedsP2POffMessageResponse> {

		public Integer ret;

		public Builder() {
		}

		/**
		 * A null message leaves ret null once super(message) returns.
		 */
		public Builder(AckReceivedsP2POffMessageResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
		}

		public AckReceivedsP2POffMessageResponse.Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		@Override
		public AckReceivedsP2POffMessageResponse build() {
			checkRequiredFields();
			return new AckReceivedsP2POffMessageResponse(this);
		}
	}

}
