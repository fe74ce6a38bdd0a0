package com.selvevik.javaserver.offudbsub.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Reply with a required ret and an optional msg, using the same tags as SubscribeResponse.
 */
public final class UnsubscribeResponse extends Message {

	public static final Integer DEFAULT_RET = 0;
	public static final String DEFAULT_MSG = "";

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;

	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String msg;

	public UnsubscribeResponse(Integer ret, String msg) {
		this.ret = ret;
		this.msg = msg;
	}

	private UnsubscribeResponse(Builder builder) {
		this(builder.ret, builder.msg);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof UnsubscribeResponse))
			return false;
		UnsubscribeResponse other = (UnsubscribeResponse) o;
		// The two-argument equals from Message is null-safe, so two responses that both have msg
		// null compare equal.
		return equals(ret, other.ret) && equals(msg, other.msg);
	}

	@Override
	public int hashCode() {
		// With ret 1 and msg null this gives 1*37+0 = 37, which is cached after the first call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (msg != null ? msg.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UnsubscribeResponse> {

		public Integer ret;
		public String msg;

		public Builder() {
		}

		public Builder(UnsubscribeResponse message) {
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
		public UnsubscribeResponse build() {
			// ret must be set before build(); only msg is optional.
			checkRequiredFields();
			return new UnsubscribeResponse(this);
		}
	}

}
