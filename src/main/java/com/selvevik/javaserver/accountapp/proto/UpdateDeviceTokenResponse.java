/*
 * Holds the single int32 result code returned for a device-token update, as a Wire message built
 * through its Builder, whose build rejects an unset ret.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateDeviceTokenResponse extends Message {
	private static final long serialVersionUID = 0L;
	public static final Integer DEFAULT_RET = 0;
	/**
	 * ret is REQUIRED, so Builder.build fails while it is null, but the public constructor accepts
	 * null without any check.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	public UpdateDeviceTokenResponse(Integer ret) {
		this.ret = ret;
	}

	private UpdateDeviceTokenResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof UpdateDeviceTokenResponse))
			return false;
		return equals(ret, ((UpdateDeviceTokenResponse) obj).ret);
	}

	public int hashCode() {
		// The hash is cached after first use: ret=5 hashes to 5, while ret=0 or null gives 0,
		// which counts as not computed, so it is worked out again on each call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			com.squareup.wire.Message.Builder<UpdateDeviceTokenResponse> {

		public Integer ret;

		public Builder() {

		}

		public Builder(UpdateDeviceTokenResponse message) {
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
		public UpdateDeviceTokenResponse build() {
			checkRequiredFields();
			return new UpdateDeviceTokenResponse(this);
		}
	}
}
