/*
 * Holds an immutable Wire protobuf message of two required signed 32-bit fields, ret and
 * expireTime. A nested Builder assembles it, and its build() runs checkRequiredFields before the
 * private constructor; equals and hashCode use both fields.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CancelSentP2PResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final Integer DEFAULT_EXPIRETIME = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 2)
	public final Integer expireTime;

	public CancelSentP2PResponse(Integer ret, Integer expireTime) {
		this.ret = ret;
		this.expireTime = expireTime;
	}

	private CancelSentP2PResponse(CancelSentP2PResponse.Builder builder) {
		this(builder.ret, builder.expireTime);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof CancelSentP2PResponse))
			return false;
		CancelSentP2PResponse o = (CancelSentP2PResponse) other;
		// Both fields must match, and the inherited two-argument equals compares each pair.
		return equals(ret, o.ret) && equals(expireTime, o.expireTime);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: ret 0 and expireTime 5 give 0, then 0*37+5=5, which is cached. With both
			// fields 0 the result stays 0 and is recomputed on each call, since 0 marks an empty
			// cache.
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (expireTime != null ? expireTime.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<CancelSentP2PResponse> {

		public Integer ret;

		public Integer expireTime;

		public Builder() {
		}

		/**
		 * A null message leaves ret and expireTime null after super(message).
		 */
		public Builder(CancelSentP2PResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.expireTime = message.expireTime;
		}

		public CancelSentP2PResponse.Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public CancelSentP2PResponse.Builder expireTime(Integer expireTime) {
			this.expireTime = expireTime;
			return this;
		}

		@Override
		public CancelSentP2PResponse build() {
			checkRequiredFields();
			return new CancelSentP2PResponse(this);
		}
	}
}
