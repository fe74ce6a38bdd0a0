/*
 * Wire response message with a required INT32 ret and an optional qr_code string. Builder sets ret
 * and qr_code through chained setters, and build() checks ret before the private constructor runs.
 * The private constructor then registers the builder with the base class. equals and the cached
 * hashCode depend on these two fields only.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The class and its fields are final, so changing a value means building a new message, for
 * example through new Builder(message) and the setters.
 */
public final class GetUserQRCodeResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final String DEFAULT_QR_CODE = "";

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	/**
	 * Optional: build() accepts an unset qr_code, leaving it null, and hashCode then adds 0 for
	 * it.
	 */
	@ProtoField(type = Message.Datatype.STRING, tag = 2)
	public final String qr_code;

	public GetUserQRCodeResponse(Integer ret, String qr_code) {
		this.ret = ret;
		this.qr_code = qr_code;
	}

	private GetUserQRCodeResponse(Builder builder) {
		this(builder.ret, builder.qr_code);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUserQRCodeResponse))
			return false;
		GetUserQRCodeResponse o = (GetUserQRCodeResponse) other;
		return equals(ret, o.ret) && equals(qr_code, o.qr_code);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// ret 0 with qr_code "a" hashes to 0*37+97 = 97.
			result = result * 37 + (qr_code != null ? qr_code.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserQRCodeResponse> {

		public Integer ret;
		public String qr_code;

		public Builder() {
		}

		public Builder(GetUserQRCodeResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.qr_code = message.qr_code;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder qr_code(String qr_code) {
			this.qr_code = qr_code;
			return this;
		}

		@Override
		public GetUserQRCodeResponse build() {
			checkRequiredFields();
			return new GetUserQRCodeResponse(this);
		}
	}
}
