/*
 * An immutable Wire protobuf reply with a single required int32 result code. The nested Builder's
 * build() throws while ret is null, and the public constructor takes any value.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateWebAlertResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);

    //返回结果
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

	public UpdateWebAlertResponse(Integer ret) {
		this.ret = ret;
	}

	private UpdateWebAlertResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (!(other instanceof UpdateWebAlertResponse)) {
			return false;
		}

		return equals(ret, ((UpdateWebAlertResponse) other).ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The cache in the inherited hashCode field only sticks for non-zero results. A ret of
			// 0 or null hashes to 0 and is recomputed each time.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateWebAlertResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(UpdateWebAlertResponse message) {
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
		public UpdateWebAlertResponse build() {
			// This rejects a builder whose ret was never set.
			checkRequiredFields();
			return new UpdateWebAlertResponse(this);
		}
	}

}
