package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class SetPayPwdRequest extends Message {

	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_UID = 0L;
	public static final String DEFAULT_AUTH_CODE = "";
	/**
	 * Fallbacks a reader can use for absent fields; the fields themselves stay null when unset.
	 */
	public static final String DEFAULT_PAY_PWD = "";

	/**
	 * 基础信息
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * 用户ID
	 */
	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
	public final Long uid;
	/**
	 * Tag 3, required: build() rejects null but accepts an empty string.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
	public final String auth_code;

	/**
	 * Tag 4, required like auth_code, with the same null check and no length or content check
	 * here.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.STRING)
	public final String pay_pwd;

	public SetPayPwdRequest(MobRequestBase baseinfo, Long uid, String auth_code, String pay_pwd) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.auth_code = auth_code;
		this.pay_pwd = pay_pwd;
	}

	private SetPayPwdRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.auth_code, builder.pay_pwd);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof SetPayPwdRequest)) {
			return false;
		}
		SetPayPwdRequest o = (SetPayPwdRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(auth_code, o.auth_code)
				&& equals(pay_pwd, o.pay_pwd);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (auth_code != null ? auth_code.hashCode() : 0);
			// Example: all four fields null give 0 at each step, so the hash is 0 and is
			// recomputed on every call.
			result = result * 37 + (pay_pwd != null ? pay_pwd.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SetPayPwdRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public String auth_code;

		public String pay_pwd;

		public Builder() {
		}

		/**
		 * Copies references only. A null source gives an empty builder.
		 */
		public Builder(SetPayPwdRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.auth_code = message.auth_code;
			this.pay_pwd = message.pay_pwd;
		}

		/**
		 * 基础信息
		 */
		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		/**
		 * 用户ID
		 */
		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder auth_code(String auth_code) {
			this.auth_code = auth_code;
			return this;
		}

		public Builder pay_pwd(String pay_pwd) {
			this.pay_pwd = pay_pwd;
			return this;
		}

		@Override
		public SetPayPwdRequest build() {
			// Throws when uid, auth_code or pay_pwd is null.
			checkRequiredFields();
			return new SetPayPwdRequest(this);
		}
	}

}
