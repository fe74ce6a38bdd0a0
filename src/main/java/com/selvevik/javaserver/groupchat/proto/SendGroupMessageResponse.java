/*
 * Immutable Wire protobuf message that replies to a group send, holding a required int32 result
 * code and an optional uint64 srvtime. It is created through the nested Builder, whose build()
 * requires ret, and its equals and hashCode cover both fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SendGroupMessageResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final Long DEFAULT_SRVTIME = 0L;

	@ProtoField(type = Datatype.INT32, tag = 1, label = Label.REQUIRED)
	public final Integer ret;

	/**
	 * srvtime is optional, so a reply may carry only ret.
	 */
	@ProtoField(type = Datatype.UINT64, tag = 2)
	public final Long srvtime;

	public SendGroupMessageResponse(Integer ret, Long srvtime) {
		this.ret = ret;
		this.srvtime = srvtime;
	}

	private SendGroupMessageResponse(Builder builder) {
		this(builder.ret, builder.srvtime);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SendGroupMessageResponse))
			return false;
		SendGroupMessageResponse o = (SendGroupMessageResponse) other;
		return equals(ret, o.ret) && equals(srvtime, o.srvtime);
	}

	@Override
	public int hashCode() {
		// The hash is cached after the first call unless it comes out as 0. For example, ret=1
		// with a null srvtime gives 1*37+0 = 37.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (srvtime != null ? srvtime.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SendGroupMessageResponse> {

		public Integer ret;
		public Long srvtime;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder instead of failing.
		 */
		public Builder(SendGroupMessageResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.srvtime = message.srvtime;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder srvtime(Long srvtime) {
			this.srvtime = srvtime;
			return this;
		}

		@Override
		public SendGroupMessageResponse build() {
			// Throws when ret is null; srvtime may stay unset.
			checkRequiredFields();
			return new SendGroupMessageResponse(this);
		}
	}
}
