/*
 * Wire request message with an optional MobRequestBase header and a required UINT64 uid. Builder
 * fills the two fields through chained setters, and build() checks uid before the private
 * constructor runs. equals and the cached hashCode cover both fields.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for the user's own QR code.
 */
public final class GetUserQRCodeRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * The public constructor stores its arguments without any check, so only build() enforces the
	 * REQUIRED label on uid.
	 */
	public GetUserQRCodeRequest(MobRequestBase baseinfo, Long uid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
	}

	private GetUserQRCodeRequest(Builder builder) {
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUserQRCodeRequest))
			return false;
		GetUserQRCodeRequest o = (GetUserQRCodeRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// With no baseinfo and uid 7 the hash is 0*37+7 = 7.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserQRCodeRequest> {

		public MobRequestBase baseinfo;
		public Long uid;

		public Builder() {
		}

		public Builder(GetUserQRCodeRequest message) {
			super(message);
			// A null message leaves both builder fields null after super(message) has run.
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
		public GetUserQRCodeRequest build() {
			// checkRequiredFields runs before construction, so a missing uid stops the build here
			// rather than later.
			checkRequiredFields();
			return new GetUserQRCodeRequest(this);
		}
	}
}
