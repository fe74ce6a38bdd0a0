/*
 * An immutable Wire protobuf request carrying a user id and an on/off flag for the web-alert
 * setting, with an optional base-info submessage. Values go into the nested Builder, and build()
 * throws unless uid and enable_web_alert are both non-null. The public constructor skips that
 * check. equals compares all three fields null-safely, and hashCode combines them and caches any
 * non-zero result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateWebAlertRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = Long.valueOf(0L);

    public static final Boolean DEFAULT_ENABLE_WEB_ALERT = Boolean.valueOf(false);

    /**
     * This field is not labelled REQUIRED, so build() accepts a null baseinfo, and equals and
     * hashCode treat null as an ordinary value.
     */
    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Datatype.BOOL, label = Label.REQUIRED)
    public final Boolean enable_web_alert;

	public UpdateWebAlertRequest(MobRequestBase baseinfo, Long uid, Boolean enable_web_alert) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.enable_web_alert = enable_web_alert;
	}

	private UpdateWebAlertRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.enable_web_alert);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (!(other instanceof UpdateWebAlertRequest)) {
			return false;
		}

		UpdateWebAlertRequest o = (UpdateWebAlertRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(enable_web_alert, o.enable_web_alert);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// For a null baseinfo, uid 1 and enable_web_alert true, the steps give 0, then 1, then
			// 1*37+1231=1268.
			result = result * 37 + (enable_web_alert != null ? enable_web_alert.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateWebAlertRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Boolean enable_web_alert;

		public Builder() {
		}

		public Builder(UpdateWebAlertRequest message) {
			super(message);
			// With a null message the builder stays empty, so each field must be set before
			// build().
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.enable_web_alert = message.enable_web_alert;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder enable_web_alert(Boolean enable_web_alert) {
			this.enable_web_alert = enable_web_alert;
			return this;
		}

		@Override
		public UpdateWebAlertRequest build() {
			// The required-field check runs before construction, so a missing uid or flag raises
			// an exception and no request is returned.
			checkRequiredFields();
			return new UpdateWebAlertRequest(this);
		}
	}

}
