/*
 * Immutable Wire reply from the HTTP RPC proxy, holding a required status ret and optional bytes
 * rspdata. It is built through the Builder, whose build() rejects a missing ret. equals and
 * hashCode use both fields, and the hash is cached after it is first computed.
 */
package com.selvevik.javaserver.imhttpproxy.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * ret 0 means rspdata holds the method's encoded response.
 */
public final class IMRpcHttpProxyResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final ByteString DEFAULT_RSPDATA = ByteString.EMPTY;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	/**
	 * Has no REQUIRED label, so a reply may omit it; when unset it is null here, not
	 * DEFAULT_RSPDATA.
	 */
	@ProtoField(type = Message.Datatype.BYTES, tag = 2)
	public final ByteString rspdata;

	public IMRpcHttpProxyResponse(Integer ret, ByteString rspdata) {
		this.ret = ret;
		this.rspdata = rspdata;
	}

	private IMRpcHttpProxyResponse(Builder builder) {
		this(builder.ret, builder.rspdata);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof IMRpcHttpProxyResponse))
			return false;
		IMRpcHttpProxyResponse o = (IMRpcHttpProxyResponse) other;
		return equals(ret, o.ret) && equals(rspdata, o.rspdata);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: ret = 0 with no rspdata gives 0 * 37 + 0 = 0. That is also the not-cached
			// marker, so such a reply is rehashed on every call.
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (rspdata != null ? rspdata.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMRpcHttpProxyResponse> {

		public Integer ret;
		public ByteString rspdata;

		public Builder() {
		}

		public Builder(IMRpcHttpProxyResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.rspdata = message.rspdata;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder rspdata(ByteString rspdata) {
			this.rspdata = rspdata;
			return this;
		}

		@Override
		public IMRpcHttpProxyResponse build() {
			// Fails with IllegalStateException if ret was never set; rspdata may be absent.
			checkRequiredFields();
			return new IMRpcHttpProxyResponse(this);
		}
	}
}
