/*
 * Holds the outcome of a purchase verification as a Wire protobuf message: a required result code
 * and an optional VIP expiry time. It is built through its Builder, whose build() rejects a
 * missing ret, and it compares and hashes on both fields.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class VerifyOrderResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	/**
	 * Unset fields stay null in the message. These constants are only what a reader may fall back
	 * to.
	 */
	public static final Long DEFAULT_VIP_EXPIRE_TIME = 0L;

	/**
	 * 结果码
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
	public final Integer ret;

	/**
	 * 用户当前vip到期时间
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public final Long vip_expire_time;

	public VerifyOrderResponse(Integer ret, Long vip_expire_time) {
		this.ret = ret;
		this.vip_expire_time = vip_expire_time;
	}

	private VerifyOrderResponse(Builder builder) {
		this(builder.ret, builder.vip_expire_time);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof VerifyOrderResponse)) {
			return false;
		}
		VerifyOrderResponse o = (VerifyOrderResponse) other;
		// equals(a, b) treats two nulls as equal, so a response with no expiry matches another
		// with no expiry.
		return equals(ret, o.ret)
				&& equals(vip_expire_time, o.vip_expire_time);
	}

	@Override
	public int hashCode() {
		// Example: ret 1 with no expiry gives 1 * 37 + 0 = 37. ret 0 with expiry 100 gives 0 * 37
		// + 100 = 100, because a small Long hashes to its own value.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37
					+ (vip_expire_time != null ? vip_expire_time.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<VerifyOrderResponse> {

		public Integer ret;
		public Long vip_expire_time;

		public Builder() {
		}

		public Builder(VerifyOrderResponse message) {
			super(message);
			if (message == null) {
				return;
			}
			this.ret = message.ret;
			this.vip_expire_time = message.vip_expire_time;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder vip_expire_time(Long vip_expire_time) {
			this.vip_expire_time = vip_expire_time;
			return this;
		}

		@Override
		public VerifyOrderResponse build() {
			checkRequiredFields();
			return new VerifyOrderResponse(this);
		}
	}
}
