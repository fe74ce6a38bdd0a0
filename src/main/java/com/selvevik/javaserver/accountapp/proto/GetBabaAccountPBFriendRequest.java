/*
 * A Wire protobuf message with an optional request base at tag 1 and the required uint64 uid and
 * friendUid at tags 2 and 3. A Builder collects the fields, and build checks the required ones
 * before constructing. The public constructor does no such check.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for one friend's profile.
 */
public final class GetBabaAccountPBFriendRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_FRIENDUID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long friendUid;

	public GetBabaAccountPBFriendRequest(MobRequestBase baseinfo, Long uid, Long friendUid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.friendUid = friendUid;
	}

	private GetBabaAccountPBFriendRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.friendUid);
		// setBuilder carries over the unknown fields the builder holds, so they survive
		// re-encoding.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetBabaAccountPBFriendRequest))
			return false;
		GetBabaAccountPBFriendRequest o = (GetBabaAccountPBFriendRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(friendUid, o.friendUid);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited hashCode field, where 0 means not yet computed. For
		// baseinfo null, uid 5 and friendUid 7 it goes 0, then 5, then 5*37+7 = 192. A hash that
		// truly comes out 0 is recomputed on each call.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (friendUid != null ? friendUid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetBabaAccountPBFriendRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long friendUid;

		public Builder() {
		}

		public Builder(GetBabaAccountPBFriendRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.friendUid = message.friendUid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder friendUid(Long friendUid) {
			this.friendUid = friendUid;
			return this;
		}

		@Override
		public GetBabaAccountPBFriendRequest build() {
			// Fails while uid or friendUid is still null, since both are REQUIRED.
			checkRequiredFields();
			return new GetBabaAccountPBFriendRequest(this);
		}
	}
}
