/*
 * Immutable Wire protobuf request holding an optional nested MobRequestBase plus two required
 * unsigned 64-bit ids, uid and gid. Values flow either straight into the public constructor or
 * through the Builder, whose build() checks that uid and gid are set and then delegates to the
 * private constructor. equals and hashCode both cover baseinfo, uid and gid, and the hash is
 * memoised in the inherited hashCode field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ApplyJoinGroupRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_GID = 0L;

	/**
	 * Optional nested message; neither constructor fills it in, so it stays null unless given.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long uid;

	@ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long gid;

	public ApplyJoinGroupRequest(MobRequestBase baseinfo, Long uid, Long gid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gid = gid;
	}

	private ApplyJoinGroupRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.gid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof ApplyJoinGroupRequest))
			return false;
		ApplyJoinGroupRequest other = (ApplyJoinGroupRequest) object;
		// equals(a, b) is the base-class null-safe comparison, so two requests with null baseinfo
		// and equal ids compare equal.
		return equals(baseinfo, other.baseinfo) && equals(uid, other.uid) && equals(gid, other.gid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (gid != null ? gid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ApplyJoinGroupRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long gid;

		public Builder() {
		}

		/**
		 * A null message yields an empty builder; otherwise the fields are copied by reference, so
		 * baseinfo is shared with the source message.
		 */
		public Builder(ApplyJoinGroupRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.gid = message.gid;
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

		@Override
		public ApplyJoinGroupRequest build() {
			checkRequiredFields();
			return new ApplyJoinGroupRequest(this);
		}
	}

}
