/*
 * Immutable Wire protobuf message pairing an optional MobRequestBase with required uint64 uid and
 * gid and a required string groupAvatar. Builder gathers the four fields, and build() checks the
 * three required ones before the private constructor copies them in. equals and hashCode use all
 * four fields in tag order.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UpdateGroupAvatarRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_GID = 0L;
	/**
	 * Like the other defaults, the empty string is not applied anywhere here; a null groupAvatar
	 * stays null and fails build().
	 */
	public static final String DEFAULT_GROUPAVATAR = "";

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;

	@ProtoField(tag = 3, type = UINT64, label = REQUIRED)
	public final Long gid;

	/**
	 * Encoded as a protobuf string. An empty string passes the required check, because only null
	 * counts as missing.
	 */
	@ProtoField(tag = 4, type = STRING, label = REQUIRED)
	public final String groupAvatar;

	public UpdateGroupAvatarRequest(MobRequestBase baseinfo, Long uid, Long gid, String groupAvatar) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gid = gid;
		this.groupAvatar = groupAvatar;
	}

	private UpdateGroupAvatarRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.gid, builder.groupAvatar);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UpdateGroupAvatarRequest))
			return false;
		UpdateGroupAvatarRequest o = (UpdateGroupAvatarRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
						&& equals(gid, o.gid) && equals(groupAvatar, o.groupAvatar);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = 37 * result + (uid != null ? uid.hashCode() : 0);
			result = 37 * result + (gid != null ? gid.hashCode() : 0);
			// String.hashCode depends on content, so two requests with equal avatar text hash
			// alike. For uid 1, gid 2 and every other field null, the result is 37*(37*1+2)+0 =
			// 1443.
			result = 37 * result + (groupAvatar != null ? groupAvatar.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateGroupAvatarRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long gid;
		public String groupAvatar;

		public Builder() {
		}

		/**
		 * Seeds the builder from an existing request so that one field can be replaced and the
		 * message rebuilt.
		 */
		public Builder(UpdateGroupAvatarRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.gid = message.gid;
			this.groupAvatar = message.groupAvatar;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder gid(Long gid) {
			this.gid = gid;
			return this;
		}

		public Builder groupAvatar(String groupAvatar) {
			this.groupAvatar = groupAvatar;
			return this;
		}

		@Override
		public UpdateGroupAvatarRequest build() {
			checkRequiredFields();
			return new UpdateGroupAvatarRequest(this);
		}

	}
}
