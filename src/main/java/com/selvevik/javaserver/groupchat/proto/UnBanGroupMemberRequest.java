/*
 * Immutable Wire protobuf message with three required uint64 fields, uid, gid and bannedUid, and
 * no MobRequestBase. Builder fills them, and build() refuses to construct the message while any of
 * them is null; the public constructor skips that check.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UnBanGroupMemberRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_GID = 0L;
	public static final Long DEFAULT_BANNEDUID = 0L;

	/**
	 * Field tags start at 2, so no field of this message occupies tag 1.
	 */
	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;

	@ProtoField(tag = 3, type = UINT64, label = REQUIRED)
	public final Long gid;

	@ProtoField(tag = 4, type = UINT64, label = REQUIRED)
	public final Long bannedUid;

	public UnBanGroupMemberRequest(Long uid, Long gid, Long bannedUid) {
		this.uid = uid;
		this.gid = gid;
		this.bannedUid = bannedUid;
	}

	private UnBanGroupMemberRequest(Builder builder) {
		this(builder.uid, builder.gid, builder.bannedUid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UnBanGroupMemberRequest))
			return false;
		UnBanGroupMemberRequest o = (UnBanGroupMemberRequest) other;
		// Uses the base class's static equals helper, which compares the fields pairwise and lets
		// two null fields match.
		return equals(uid, o.uid) && equals(gid, o.gid)
						&& equals(bannedUid, o.bannedUid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// For uid 1, gid 2 and bannedUid 3 the hash is 37*(37*1+2)+3 = 1446. It is computed
			// once and then cached in the inherited hashCode field.
			result = uid != null ? uid.hashCode() : 0;
			result = 37 * result + (gid != null ? gid.hashCode() : 0);
			result = 37 * result + (bannedUid != null ? bannedUid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UnBanGroupMemberRequest> {

		public Long uid;
		public Long gid;
		public Long bannedUid;

		public Builder() {
		}

		public Builder(UnBanGroupMemberRequest message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.gid = message.gid;
			this.bannedUid = message.bannedUid;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder gid(Long gid) {
			this.gid = gid;
			return this;
		}

		public Builder bannedUid(Long bannedUid) {
			this.bannedUid = bannedUid;
			return this;
		}

		@Override
		public UnBanGroupMemberRequest build() {
			// Throws if uid, gid or bannedUid is null, so a message built this way always has all
			// three set.
			checkRequiredFields();
			return new UnBanGroupMemberRequest(this);
		}

	}
}
