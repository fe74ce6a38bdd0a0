/*
 * Carries a request that sets a user's boolean enable flag, as a Wire message with an optional
 * baseinfo header, a required uid and a required enable. The Builder collects the values through
 * chained setters, and build checks uid and enable before the private constructor copies them.
 * equals and hashCode cover all three fields, and the hash is cached after it is first computed.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateHaveReadPrivacyRequest extends Message {
	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_UID = 0L;
	/**
	 * Proto default only; the code never applies it, so an instance made through the public
	 * constructor with a null enable holds null, not false.
	 */
	public static final Boolean DEFAULT_ENABLE = false;
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
	public final Long uid;
	/**
	 * A null Boolean marks enable as absent, which is distinct from false; build rejects null,
	 * while an explicit false passes.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.BOOL)
	public final Boolean enable;

	public UpdateHaveReadPrivacyRequest(MobRequestBase baseinfo, Long uid,
			Boolean enable) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.enable = enable;
	}

	private UpdateHaveReadPrivacyRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.enable);
		setBuilder(builder);
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof UpdateHaveReadPrivacyRequest))
			return false;
		UpdateHaveReadPrivacyRequest o = (UpdateHaveReadPrivacyRequest) obj;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(enable, o.enable);
	}

	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// With baseinfo null, uid=3 and enable=true, the result is (0*37+3)*37+1231 = 1342,
			// since Boolean.TRUE hashes to 1231.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (enable != null ? enable.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			com.squareup.wire.Message.Builder<UpdateHaveReadPrivacyRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Boolean enable;

		public Builder() {

		}

		/**
		 * Copies all three fields and, through super(message), the unknown fields of an existing
		 * message; a null message yields an empty builder.
		 */
		public Builder(UpdateHaveReadPrivacyRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.enable = message.enable;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder enable(Boolean enable) {
			this.enable = enable;
			return this;
		}

		/**
		 * Fails with IllegalStateException if uid or enable is null; baseinfo is optional and may
		 * be left unset.
		 */
		@Override
		public UpdateHaveReadPrivacyRequest build() {
			checkRequiredFields();
			return new UpdateHaveReadPrivacyRequest(this);
		}
	}
}
