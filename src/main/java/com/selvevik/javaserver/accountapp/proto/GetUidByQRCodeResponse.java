/*
 * Wire response message with a required INT32 ret and an optional UINT64 uid. Builder sets the two
 * fields, and build() checks ret before the private constructor runs. uid may stay null: equals,
 * hashCode and the Builder copy constructor all accept a null uid.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * uid is the owner of the code.
 */
public final class GetUidByQRCodeResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final Long DEFAULT_UID = 0L;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	/**
	 * With no label the field is optional, so build() accepts a builder where uid was never set.
	 */
	@ProtoField(type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	public GetUidByQRCodeResponse(Integer ret, Long uid) {
		this.ret = ret;
		this.uid = uid;
	}

	private GetUidByQRCodeResponse(Builder builder) {
		this(builder.ret, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUidByQRCodeResponse))
			return false;
		GetUidByQRCodeResponse o = (GetUidByQRCodeResponse) other;
		return equals(ret, o.ret) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// With ret 0 and uid 42 the hash is 0*37+42 = 42, and a null uid adds 0.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUidByQRCodeResponse> {

		public Integer ret;
		public Long uid;

		public Builder() {
		}

		public Builder(GetUidByQRCodeResponse message) {
			// super(message) runs before the null check, so new Builder(null) gives a builder with
			// both fields null.
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.uid = message.uid;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		@Override
		public GetUidByQRCodeResponse build() {
			checkRequiredFields();
			return new GetUidByQRCodeResponse(this);
		}
	}
}
