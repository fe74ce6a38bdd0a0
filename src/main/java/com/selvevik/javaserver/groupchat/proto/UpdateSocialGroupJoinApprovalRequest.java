/*
 * Wire request carrying uid, group gid and the join-approval flag, with an optional MobRequestBase
 * header. uid, gid and joinApproval are REQUIRED, so build() throws unless all three are set,
 * while baseinfo may stay null. equals and hashCode cover all four fields in tag order, and the
 * hash is cached in the inherited field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Turns on or off whether joining social group gid needs the owner's approval.
 */
public final class UpdateSocialGroupJoinApprovalRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_GID = 0L;
	public static final Boolean DEFAULT_JOINAPPROVAL = false;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long gid;

	/**
	 * This is a Boolean, not a boolean: null means unset and makes build() throw. The public
	 * constructor accepts null and does not fall back to DEFAULT_JOINAPPROVAL.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BOOL, tag = 4)
	public final Boolean joinApproval;

	public UpdateSocialGroupJoinApprovalRequest(MobRequestBase baseinfo, Long uid, Long gid,
			Boolean joinApproval) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gid = gid;
		this.joinApproval = joinApproval;
	}

	private UpdateSocialGroupJoinApprovalRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.gid, builder.joinApproval);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UpdateSocialGroupJoinApprovalRequest))
			return false;
		UpdateSocialGroupJoinApprovalRequest o = (UpdateSocialGroupJoinApprovalRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(gid, o.gid)
				&& equals(joinApproval, o.joinApproval);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// joinApproval adds Boolean.hashCode, which is 1231 for true and 1237 for false. With
			// baseinfo null, uid 1, gid 2 and the flag true, the steps give 1, then 39, then
			// 39*37+1231=2674.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (gid != null ? gid.hashCode() : 0);
			result = result * 37 + (joinApproval != null ? joinApproval.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateSocialGroupJoinApprovalRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long gid;
		public Boolean joinApproval;

		public Builder() {
		}

		/**
		 * Copies all four fields, so flipping the flag of an existing request is new
		 * Builder(old).joinApproval(!old.joinApproval).build().
		 */
		public Builder(UpdateSocialGroupJoinApprovalRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.gid = message.gid;
			this.joinApproval = message.joinApproval;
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

		public Builder joinApproval(Boolean joinApproval) {
			this.joinApproval = joinApproval;
			return this;
		}

		@Override
		public UpdateSocialGroupJoinApprovalRequest build() {
			checkRequiredFields();
			return new UpdateSocialGroupJoinApprovalRequest(this);
		}
	}
}
