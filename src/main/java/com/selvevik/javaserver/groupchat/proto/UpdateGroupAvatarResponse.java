/*
 * Wire reply to a group avatar update that holds only the REQUIRED result code ret. build()
 * rejects a builder without ret, and equals and hashCode depend on ret alone.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateGroupAvatarResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	public UpdateGroupAvatarResponse(Integer ret) {
		this.ret = ret;
	}

	private UpdateGroupAvatarResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UpdateGroupAvatarResponse))
			return false;
		UpdateGroupAvatarResponse o = (UpdateGroupAvatarResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The hash is ret's own value, so ret 5 hashes to 5. A ret of 0 or null gives 0, which
			// marks the cache as empty, so that hash is recomputed on each call.
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateGroupAvatarResponse> {

		public Integer ret;

		public Builder() {
		}

		/**
		 * A null message gives a builder with ret unset, so calling build() on it throws.
		 */
		public Builder(UpdateGroupAvatarResponse message) {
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
		public UpdateGroupAvatarResponse build() {
			checkRequiredFields();
			return new UpdateGroupAvatarResponse(this);
		}
	}
}
