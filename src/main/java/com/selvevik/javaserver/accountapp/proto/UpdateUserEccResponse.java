/*
 * An immutable Wire protobuf reply holding one required int32 result code. It is made either
 * through the public constructor, which stores any value including null, or through the nested
 * Builder, whose build() refuses to produce a message while ret is unset.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateUserEccResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);

    //返回结果
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

	public UpdateUserEccResponse(Integer ret) {
		this.ret = ret;
	}

	private UpdateUserEccResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (!(other instanceof UpdateUserEccResponse)) {
			return false;
		}

		return equals(ret, ((UpdateUserEccResponse) other).ret);
	}

	@Override
	public int hashCode() {
		// The inherited hashCode field caches the value. A computed hash of 0, as for a null ret
		// or a ret of 0, is never stored, so it is recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateUserEccResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(UpdateUserEccResponse message) {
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
		public UpdateUserEccResponse build() {
			// This throws while ret is still null, so a response built this way always carries a
			// result code.
			checkRequiredFields();
			return new UpdateUserEccResponse(this);
		}
	}

}
