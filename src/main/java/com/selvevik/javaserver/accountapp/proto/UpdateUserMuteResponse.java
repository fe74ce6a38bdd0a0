/*
 * An immutable Wire protobuf reply with one required int32 result code. The nested Builder's
 * build() only returns a message once ret is set, while the public constructor also accepts a null
 * ret.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateUserMuteResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);

    //返回结果
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

	public UpdateUserMuteResponse(Integer ret) {
		this.ret = ret;
	}

	private UpdateUserMuteResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (!(other instanceof UpdateUserMuteResponse)) {
			return false;
		}

		return equals(ret, ((UpdateUserMuteResponse) other).ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A hash of 0, which comes from a null ret or a ret of 0, leaves the cache at 0. The
			// value is then recomputed on each call rather than stored.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateUserMuteResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(UpdateUserMuteResponse message) {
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
		public UpdateUserMuteResponse build() {
			// This fails with an exception when ret is null, instead of returning an incomplete
			// response.
			checkRequiredFields();
			return new UpdateUserMuteResponse(this);
		}
	}

}
