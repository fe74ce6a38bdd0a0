/*
 * An immutable Wire protobuf reply holding one required int32 result code. The nested Builder's
 * build() throws until ret is set, while the public constructor stores ret as given, even null.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateWhatsUpResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);

    //返回结果
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

	public UpdateWhatsUpResponse(Integer ret) {
		this.ret = ret;
	}

	private UpdateWhatsUpResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (!(other instanceof UpdateWhatsUpResponse)) {
			return false;
		}

		return equals(ret, ((UpdateWhatsUpResponse) other).ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A hash of 0, from a null ret or a ret of 0, is not kept in the cache, so it is
			// recomputed on later calls.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateWhatsUpResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(UpdateWhatsUpResponse message) {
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
		public UpdateWhatsUpResponse build() {
			// An unset ret makes this throw instead of returning a response.
			checkRequiredFields();
			return new UpdateWhatsUpResponse(this);
		}
	}

}
