package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ResetPayPwdRequest extends Message {

	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_UID = 0L;
	/**
	 * Reader-side fallbacks for absent string fields; the fields themselves stay null when unset.
	 */
	public static final String DEFAULT_OLD_PAY_PWD = "";
	public static final String DEFAULT_NEW_PAY_PWD = "";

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
	 * Tag 3. It is required, so build() fails while it is null, though an empty string passes.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
	public final String old_pay_pwd;

	/**
	 * Tag 4, required like old_pay_pwd. Nothing here compares it with the old value.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.STRING)
	public final String new_pay_pwd;

	public ResetPayPwdRequest(MobRequestBase baseinfo, Long uid, String old_pay_pwd, String new_pay_pwd) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.old_pay_pwd = old_pay_pwd;
		this.new_pay_pwd = new_pay_pwd;
	}

	private ResetPayPwdRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.old_pay_pwd, builder.new_pay_pwd);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ResetPayPwdRequest)) {
			return false;
		}
		ResetPayPwdRequest o = (ResetPayPwdRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(old_pay_pwd, o.old_pay_pwd)
				&& equals(new_pay_pwd, o.new_pay_pwd);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (old_pay_pwd != null ? old_pay_pwd.hashCode() : 0);
			// Each step multiplies by 37 in int arithmetic and wraps on overflow without error.
			// Swapping the values of the two password fields generally changes the hash, because
			// their positions in the sum differ.
			result = result * 37 + (new_pay_pwd != null ? new_pay_pwd.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ResetPayPwdRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public String old_pay_pwd;
		public String new_pay_pwd;

		public Builder() {
		}

		/**
		 * A null source leaves every field null.
		 */
		public Builder(ResetPayPwdRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.old_pay_pwd = message.old_pay_pwd;
			this.new_pay_pwd = message.new_pay_pwd;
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

		public Builder old_pay_pwd(String old_pay_pwd) {
			this.old_pay_pwd = old_pay_pwd;
			return this;
		}

		public Builder new_pay_pwd(String new_pay_pwd) {
			this.new_pay_pwd = new_pay_pwd;
			return this;
		}

		@Override
		public ResetPayPwdRequest build() {
			// Fails when uid, old_pay_pwd or new_pay_pwd is null; baseinfo is optional.
			checkRequiredFields();
			return new ResetPayPwdRequest(this);
		}
	}

}
