/*
 * An immutable Wire protobuf request naming a user, a target user and a mute flag, with an
 * optional base-info submessage. Callers fill the nested Builder and call build(), which rejects
 * the message if uid, targetUid or isMute is null. The public constructor stores whatever it is
 * given, without that check. Equality and the cached hash both cover all four fields.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateUserMuteRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = Long.valueOf(0L);

    public static final Long DEFAULT_TARGETUID = Long.valueOf(0L);

    public static final Boolean DEFAULT_ISMUTE = Boolean.valueOf(false);

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    /**
     * UINT64 is held in a signed Long, so ids above Long.MAX_VALUE read back as negative numbers.
     */
    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long targetUid;

    @ProtoField(tag = 4, type = Datatype.BOOL, label = Label.REQUIRED)
    public final Boolean isMute;

	public UpdateUserMuteRequest(MobRequestBase baseinfo, Long uid, Long targetUid, Boolean isMute) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.targetUid = targetUid;
		this.isMute = isMute;
	}

	private UpdateUserMuteRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.targetUid, builder.isMute);
		// This passes the builder to the Message base, so anything it collected beyond these four
		// fields, such as unknown tags, stays with the message.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (!(other instanceof UpdateUserMuteRequest)) {
			return false;
		}

		UpdateUserMuteRequest o = (UpdateUserMuteRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(targetUid, o.targetUid)
				&& equals(isMute, o.isMute);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// Each field is folded in as result*37 plus its hash. For a null baseinfo, uid 5,
			// targetUid 7 and isMute true, the steps give 0, then 5, then 5*37+7=192, then
			// 192*37+1231=8335.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (targetUid != null ? targetUid.hashCode() : 0);
			result = result * 37 + (isMute != null ? isMute.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateUserMuteRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long targetUid;
		public Boolean isMute;

		public Builder() {
		}

		public Builder(UpdateUserMuteRequest message) {
			super(message);
			// A null message leaves every field null, which gives the same empty builder as the
			// no-argument constructor.
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.targetUid = message.targetUid;
			this.isMute = message.isMute;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder targetUid(Long targetUid) {
			this.targetUid = targetUid;
			return this;
		}

		public Builder isMute(Boolean isMute) {
			this.isMute = isMute;
			return this;
		}

		@Override
		public UpdateUserMuteRequest build() {
			checkRequiredFields();
			return new UpdateUserMuteRequest(this);
		}
	}

}
