/*
 * Immutable Wire request for the HasPayPwd query, carrying a required uint64 uid and an optional
 * MobRequestBase header. The nested Builder collects both fields, and build() refuses to proceed
 * while uid is null. Instances compare and hash on both fields, with the hash computed once and
 * then cached.
 */
package com.selvevik.javaserver.imwallet.proto;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class HasPayPwdRequest extends Message {

	public static final Long DEFAULT_UID = 0l;
	private static final long serialVersionUID = 0L;
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;

	public HasPayPwdRequest(MobRequestBase baseinfo, Long uid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
	}

	private HasPayPwdRequest(Builder builder) {
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof HasPayPwdRequest)) {
			return false;
		}
		HasPayPwdRequest o = (HasPayPwdRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = (baseinfo != null ? baseinfo.hashCode() : 0);
			// Long.hashCode folds the high and low 32 bits; e.g. baseinfo null and uid 7 give
			// 0*37+7=7. A genuine result of 0 is recomputed on every call, since 0 means not
			// cached.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<HasPayPwdRequest> {

		public MobRequestBase baseinfo;
		public Long uid;

		public Builder() {
		}

		public Builder(HasPayPwdRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		@Override
		public HasPayPwdRequest build() {
			// checkRequiredFields rejects the build while uid is null; baseinfo may stay null
			// because tag 1 is optional.
			checkRequiredFields();
			return new HasPayPwdRequest(this);
		}
	}

}
