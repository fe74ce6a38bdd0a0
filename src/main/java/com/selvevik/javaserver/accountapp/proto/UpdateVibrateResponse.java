package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Reply holding only a result code. Because ret is REQUIRED, build() rejects a builder where it
 * was never set.
 */
public final class UpdateVibrateResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);

    //返回结果
    @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
    public final Integer ret;

	public UpdateVibrateResponse(Integer ret) {
		this.ret = ret;
	}

	private UpdateVibrateResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (!(other instanceof UpdateVibrateResponse)) {
			return false;
		}

		return equals(ret, ((UpdateVibrateResponse) other).ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// A cached value of 0 counts as "not computed", so a null or zero ret is hashed again on
		// each call. Results stay the same because ret is final.
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateVibrateResponse> {

		public Integer ret;

		public Builder() {
		}

		public Builder(UpdateVibrateResponse message) {
			super(message);
			// A null message leaves every builder field null.
			if (message == null)
				return;
			this.ret = message.ret;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		@Override
		public UpdateVibrateResponse build() {
			checkRequiredFields();
			return new UpdateVibrateResponse(this);
		}
	}

}
