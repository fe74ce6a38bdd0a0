package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Reply with a required int32 ret and an optional msg. DEFAULT_MSG is not applied by the
 * constructor, so an absent msg stays null.
 */
public final class SubscribeResponse extends Message {

	public static final Integer DEFAULT_RET = 0;
	public static final String DEFAULT_MSG = "";

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String msg;

	public SubscribeResponse(Integer ret, String msg) {
		this.ret = ret;
		this.msg = msg;
	}

	private SubscribeResponse(Builder builder) {
		this(builder.ret, builder.msg);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof SubscribeResponse))
			return false;
		SubscribeResponse other = (SubscribeResponse) o;
		return equals(ret, other.ret) && equals(msg, other.msg);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// A computed hash of 0 looks the same as "not cached yet", so ret 0 with msg null is
		// recomputed on every call.
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (msg != null ? msg.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SubscribeResponse> {

		public Integer ret;
		public String msg;

		public Builder() {
		}

		public Builder(SubscribeResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.msg = message.msg;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder msg(String msg) {
			this.msg = msg;
			return this;
		}

		@Override
		public SubscribeResponse build() {
			// Throws if ret is still null; msg may be left unset.
			checkRequiredFields();
			return new SubscribeResponse(this);
		}
	}

}
