/*
 * Immutable Wire reply to the HasPayPwd query, made of a required int32 ret and an optional
 * boolean hasPayPwd flag. Builder.build() checks ret, then the private constructor copies the
 * builder's fields. equals and the lazily cached hashCode cover both fields.
 */
package com.selvevik.javaserver.imwallet.proto;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HasPayPwdResponse extends Message {

	public static final Integer DEFAULT_RET = 0;
	public static final Boolean DEFAULT_HASPAYPWD = false;
	private static final long serialVersionUID = 0L;
	@ProtoField(tag = 1, type = INT32, label = REQUIRED)
	public final Integer ret;
	/**
	 * An optional Boolean has three states: true, false, and null when unset. The constructors do
	 * not fill in DEFAULT_HASPAYPWD.
	 */
	@ProtoField(tag = 2, type = BOOL)
	public final Boolean hasPayPwd;

	public HasPayPwdResponse(Integer ret, Boolean hasPayPwd) {
		this.ret = ret;
		this.hasPayPwd = hasPayPwd;
	}

	private HasPayPwdResponse(Builder builder) {
		this(builder.ret, builder.hasPayPwd);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof HasPayPwdResponse)) {
			return false;
		}
		HasPayPwdResponse o = (HasPayPwdResponse) other;
		return equals(ret, o.ret) && equals(hasPayPwd, o.hasPayPwd);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = (ret != null ? ret.hashCode() : 0);
			// Boolean.hashCode gives 1231 for true and 1237 for false, so ret 0 with true hashes
			// to 0*37+1231=1231, while a null flag adds 0.
			result = result * 37 + (hasPayPwd != null ? hasPayPwd.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<HasPayPwdResponse> {
		public Integer ret;
		public Boolean hasPayPwd;

		public Builder() {
		}

		public Builder(HasPayPwdResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.hasPayPwd = message.hasPayPwd;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder hasPayPwd(Boolean hasPayPwd) {
			this.hasPayPwd = hasPayPwd;
			return this;
		}

		@Override
		public HasPayPwdResponse build() {
			// Throws before construction if ret was never set.
			checkRequiredFields();
			return new HasPayPwdResponse(this);
		}
	}

}
