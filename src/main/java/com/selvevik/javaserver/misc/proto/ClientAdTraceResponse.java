/*
 * Carries the single REQUIRED ret result of an ad-trace report as an immutable Wire message. A
 * Builder sets ret, and build() rejects it while ret is null. equals and a cached hashCode depend
 * on ret only.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 广告轨迹上报
 */
public final class ClientAdTraceResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
	public final Integer ret;

	public ClientAdTraceResponse(Integer ret) {
		this.ret = ret;
	}

	private ClientAdTraceResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ClientAdTraceResponse)) {
			return false;
		}
		ClientAdTraceResponse o = (ClientAdTraceResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Integer.hashCode is the value itself, so ret = 5 caches 5; ret = 0 or null gives 0,
			// which is never cached and is recomputed on each call.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ClientAdTraceResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(ClientAdTraceResponse message) {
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
		public ClientAdTraceResponse build() {
			checkRequiredFields();
			return new ClientAdTraceResponse(this);
		}
	}
}
