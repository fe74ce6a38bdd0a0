/*
 * An immutable Wire protobuf request carrying a user id and a vibrate on/off flag, plus an
 * optional base-info submessage. The nested Builder gathers the fields, and build() throws if uid
 * or enable_vibrate is missing, while baseinfo may stay null. Equality compares the three fields
 * null-safely, and hashCode caches their combined hash.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateVibrateRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = Long.valueOf(0L);

    /**
     * This is only held as a constant. Neither constructor substitutes it, so an absent flag stays
     * null.
     */
    public static final Boolean DEFAULT_ENABLE_VIBRATE = Boolean.valueOf(false);

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * UINT64 is stored in a signed Long, so ids above Long.MAX_VALUE appear negative.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Datatype.BOOL, label = Label.REQUIRED)
    public final Boolean enable_vibrate;

	public UpdateVibrateRequest(MobRequestBase baseinfo, Long uid, Boolean enable_vibrate) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.enable_vibrate = enable_vibrate;
	}

	private UpdateVibrateRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.enable_vibrate);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (!(other instanceof UpdateVibrateRequest)) {
			return false;
		}

		UpdateVibrateRequest o = (UpdateVibrateRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(enable_vibrate, o.enable_vibrate);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// For a null baseinfo, uid 3 and enable_vibrate false, the steps give 0, then
			// 0*37+3=3, then 3*37+1237=1348.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (enable_vibrate != null ? enable_vibrate.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateVibrateRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Boolean enable_vibrate;

		public Builder() {
		}

		public Builder(UpdateVibrateRequest message) {
			super(message);
			// A null message leaves all three fields null, which matches the no-argument
			// constructor.
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.enable_vibrate = message.enable_vibrate;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder enable_vibrate(Boolean enable_vibrate) {
			this.enable_vibrate = enable_vibrate;
			return this;
		}

		@Override
		public UpdateVibrateRequest build() {
			checkRequiredFields();
			return new UpdateVibrateRequest(this);
		}
	}

}
