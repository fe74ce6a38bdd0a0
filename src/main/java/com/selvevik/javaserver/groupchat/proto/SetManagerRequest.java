/*
 * Immutable Wire protobuf message with an optional MobRequestBase at tag 1 and three required
 * uint64 values, uid, friend and gid, at tags 2 to 4. It is made either through the public
 * constructor or through Builder, whose build() checks the required fields before calling the
 * private constructor. equals and hashCode walk the same four fields.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class SetManagerRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * These defaults are not applied by either constructor or by build(), so a field left unset
	 * stays null.
	 */
	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_FRIEND = 0L;
	public static final Long DEFAULT_GID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;

	@ProtoField(tag = 3, type = UINT64, label = REQUIRED)
	public final Long friend;

	@ProtoField(tag = 4, type = UINT64, label = REQUIRED)
	public final Long gid;

	/**
	 * Performs no required-field check, so a null uid, friend or gid passes through when this
	 * constructor is called directly.
	 */
	public SetManagerRequest(MobRequestBase baseinfo, Long uid, Long friend, Long gid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.friend = friend;
		this.gid = gid;
	}

	private SetManagerRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.friend, builder.gid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SetManagerRequest))
			return false;
		SetManagerRequest o = (SetManagerRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
						&& equals(friend, o.friend) && equals(gid, o.gid);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited field, where 0 means not yet computed. For example,
		// baseinfo null, uid 1, friend 2 and gid 3 give 37*(37*1+2)+3 = 1446.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = 37 * result + (uid != null ? uid.hashCode() : 0);
			result = 37 * result + (friend != null ? friend.hashCode() : 0);
			result = 37 * result + (gid != null ? gid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SetManagerRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long friend;
		public Long gid;

		public Builder() {
		}

		public Builder(SetManagerRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.friend = message.friend;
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

		public Builder friend(Long friend) {
			this.friend = friend;
			return this;
		}

		public Builder gid(Long gid) {
			this.gid = gid;
			return this;
		}

		@Override
		public SetManagerRequest build() {
			// Throws before construction if uid, friend or gid is still null; baseinfo is optional
			// and may stay null.
			checkRequiredFields();
			return new SetManagerRequest(this);
		}

	}
}
