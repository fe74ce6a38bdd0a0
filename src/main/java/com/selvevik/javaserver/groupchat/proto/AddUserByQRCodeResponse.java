/*
 * Holds only the required int32 result code returned after a QR-code join. It is built directly or
 * through Builder, whose build() rejects an unset ret.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AddUserByQRCodeResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);

	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT32)
	public final Integer ret;

	public AddUserByQRCodeResponse(Integer ret) {
		this.ret = ret;
	}

	private AddUserByQRCodeResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AddUserByQRCodeResponse))
			return false;
		AddUserByQRCodeResponse o = (AddUserByQRCodeResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// With a single field, the hash is simply ret's hash, for example 7 for ret 7. A ret
			// of 0 or null hashes to 0, which the cache treats as not computed, so it is
			// recalculated on each call.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AddUserByQRCodeResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(AddUserByQRCodeResponse message) {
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
		public AddUserByQRCodeResponse build() {
			checkRequiredFields();
			return new AddUserByQRCodeResponse(this);
		}
	}
}
