/*
 * Carries a request to store a device token for a user, as a Wire protocol-buffer message with
 * seven tagged fields. Callers fill a Builder through its chained setters and then call build.
 * Build checks that uid, device_token and device_type are set before passing the builder to the
 * private constructor. The public constructor takes the values directly and skips that check. Once
 * built an instance is immutable, and equals and hashCode cover all seven fields, with the hash
 * computed once and cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateDeviceTokenRequest extends Message {

	/**
	 * Proto default values for the fields; the shown code never applies them, so a field left
	 * unset on an instance stays null rather than taking these values.
	 */
	public static final String DEFAULT_DEVICE_TOKEN = "";
	public static final String DEFAULT_OSVERSION = "";
	private static final long serialVersionUID = 0L;
	public static final Long DEFAULT_UID = 0L;
	public static final Integer DEFAULT_DEVICE_TYPE = 0;
	public static final Integer DEFAULT_APP_TYPE = 0;
	public static final Integer DEFAULT_TOKENTYPE = 0;
	/**
	 * The tag numbers and datatypes fix the binary encoding, so changing either breaks
	 * compatibility with peers that encode this message with the existing tags.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	/**
	 * uid is unsigned 64-bit on the wire but held in a signed Long, so values above Long.MAX_VALUE
	 * read back as negative; for example 2^64-1 appears as -1.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
	public final Long uid;
	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.STRING)
	public final String device_token;
	@ProtoField(label = Label.REQUIRED, tag = 4, type = Datatype.INT32)
	public final Integer device_type;
	@ProtoField(tag = 5, type = Datatype.INT32)
	public final Integer app_type;
	@ProtoField(tag = 6, type = Datatype.STRING)
	public final String osversion;
	@ProtoField(tag = 7, type = Datatype.INT32)
	public final Integer tokentype;

	public UpdateDeviceTokenRequest(MobRequestBase baseinfo,
			Long uid,
			String device_token,
			Integer device_type,
			Integer app_type,
			String osversion,
			Integer tokentype) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.device_token = device_token;
		this.device_type = device_type;
		this.app_type = app_type;
		this.osversion = osversion;
		this.tokentype = tokentype;
	}

	/**
	 * Runs the public constructor, then setBuilder takes over the builder's unknown fields so that
	 * they are kept when the message is encoded again.
	 */
	private UpdateDeviceTokenRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.device_token, builder.device_type, builder.app_type, builder.osversion, builder.tokentype);
		setBuilder(builder);
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof UpdateDeviceTokenRequest))
			return false;
		UpdateDeviceTokenRequest o = (UpdateDeviceTokenRequest) obj;
		// Message's two-argument equals helper tolerates nulls, so two unset fields compare equal;
		// because the class is final, the instanceof test keeps the comparison symmetric.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(device_token, o.device_token)
				&& equals(device_type, o.device_type)
				&& equals(app_type, o.app_type)
				&& equals(osversion, o.osversion)
				&& equals(tokentype, o.tokentype);
	}

	public int hashCode() {
		// Zero marks the hash as not yet computed, so a message whose fields happen to hash to
		// exactly 0 is recomputed on every call. Each null field adds 0 and the fields are folded
		// in order with 37; with only uid=7 set, the result is 7*37^5.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (device_token != null ? device_token
					.hashCode() : 0);
			result = result * 37 + (device_type != null ? device_type
					.hashCode() : 0);
			result = result * 37 + (app_type != null ? app_type.hashCode() : 0);
			result = result * 37 + (osversion != null ? osversion.hashCode()
					: 0);
			result = result * 37 + (tokentype != null ? tokentype.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			com.squareup.wire.Message.Builder<UpdateDeviceTokenRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public String device_token;
		public Integer device_type;
		public Integer app_type;
		public String osversion;
		public Integer tokentype;

		public Builder() {

		}

		/**
		 * Copies every field of an existing message so that it can be modified and rebuilt;
		 * super(message) also carries over its unknown fields, and a null message leaves an empty
		 * builder.
		 */
		public Builder(UpdateDeviceTokenRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.device_token = message.device_token;
			this.device_type = message.device_type;
			this.app_type = message.app_type;
			this.osversion = message.osversion;
			this.tokentype = message.tokentype;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder device_token(String device_token) {
			this.device_token = device_token;
			return this;
		}

		public Builder device_type(Integer device_type) {
			this.device_type = device_type;
			return this;
		}

		public Builder app_type(Integer app_type) {
			this.app_type = app_type;
			return this;
		}

		public Builder osversion(String osversion) {
			this.osversion = osversion;
			return this;
		}

		public Builder tokentype(Integer tokentype) {
			this.tokentype = tokentype;
			return this;
		}

		/**
		 * checkRequiredFields throws IllegalStateException while uid, device_token or device_type
		 * is null; baseinfo, app_type, osversion and tokentype may stay null.
		 */
		@Override
		public UpdateDeviceTokenRequest build() {
			checkRequiredFields();
			return new UpdateDeviceTokenRequest(this);
		}
	}
}
