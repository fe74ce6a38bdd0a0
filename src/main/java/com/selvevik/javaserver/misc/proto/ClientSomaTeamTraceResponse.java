/*
 * Carries the single REQUIRED ret result of a Soma team trace report as an immutable Wire message.
 * The Builder sets ret, and build() rejects it while ret is null. equals and the cached hashCode
 * depend only on ret.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Soma圈子轨迹上报
 */
public final class ClientSomaTeamTraceResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Label.REQUIRED, type = Datatype.INT32, tag = 1)
	public final Integer ret;

	public ClientSomaTeamTraceResponse(Integer ret) {
		this.ret = ret;
	}

	private ClientSomaTeamTraceResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ClientSomaTeamTraceResponse)) {
			return false;
		}
		ClientSomaTeamTraceResponse o = (ClientSomaTeamTraceResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The hash is ret's own int value, so ret = 7 caches 7; a null or 0 ret yields 0,
			// which is recomputed on every call.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ClientSomaTeamTraceResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(ClientSomaTeamTraceResponse message) {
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
		public ClientSomaTeamTraceResponse build() {
			checkRequiredFields();
			return new ClientSomaTeamTraceResponse(this);
		}
	}
}
