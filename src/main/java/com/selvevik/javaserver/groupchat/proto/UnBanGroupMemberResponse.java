/*
 * Immutable Wire protobuf message whose only field is a required int32 ret at tag 1; Builder's
 * build() checks that ret is set before constructing the message.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UnBanGroupMemberResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Declared default only: a response built without ret fails build() rather than falling back
	 * to 0.
	 */
	public static final Integer DEFAULT_RET = 0;

	@ProtoField(tag = 1, type = INT32, label = REQUIRED)
	public final Integer ret;

	public UnBanGroupMemberResponse(Integer ret) {
		this.ret = ret;
	}

	private UnBanGroupMemberResponse(Builder builder) {
		this(builder.ret);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UnBanGroupMemberResponse))
			return false;
		UnBanGroupMemberResponse o = (UnBanGroupMemberResponse) other;
		return equals(ret, o.ret);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// Zero marks the cache as empty, so a ret of 0, whose hash is 0, is rehashed on each call;
		// ret 7 caches 7.
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UnBanGroupMemberResponse> {

		public Integer ret;

		public Builder() {
		}

		/**
		 * Starts from an existing response, or from nothing when message is null.
		 */
		public Builder(UnBanGroupMemberResponse message) {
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
		public UnBanGroupMemberResponse build() {
			checkRequiredFields();
			return new UnBanGroupMemberResponse(this);
		}

	}
}
