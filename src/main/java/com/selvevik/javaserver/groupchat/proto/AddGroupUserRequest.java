/*
 * Asks to add friends to a group, with an optional MobRequestBase header, required uint64 uid and
 * gid, and a repeated list of friend ids. The constructor stores the list through immutableCopyOf.
 * Builder keeps its own list instead: its setter screens the list with checkForNulls, and its copy
 * constructor fills it with copyOf. build() verifies uid and gid before the private constructor
 * takes every field.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AddGroupUserRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = Long.valueOf(0);
	public static final Long DEFAULT_GID = Long.valueOf(0);
	/**
	 * This is the empty-list default for the repeated friend field; Collections.emptyList is
	 * shared and cannot be modified.
	 */
	public static final List<Long> DEFAULT_FRIEND = Collections.emptyList();

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(tag = 2, label = Label.REQUIRED, type = Datatype.UINT64)
	public final Long uid;

	@ProtoField(tag = 3, label = Label.REQUIRED, type = Datatype.UINT64)
	public final Long gid;

	@ProtoField(tag = 4, label = Label.REPEATED, type = Datatype.UINT64)
	public final List<Long> friend;

	public AddGroupUserRequest(MobRequestBase baseinfo, Long uid, Long gid, List<Long> friend) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gid = gid;
		this.friend = immutableCopyOf(friend);
	}

	private AddGroupUserRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.gid, builder.friend);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AddGroupUserRequest))
			return false;
		AddGroupUserRequest o = (AddGroupUserRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(gid, o.gid)
				&& equals(friend, o.friend);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (gid != null ? gid.hashCode() : 0);
			// A null list adds 1 rather than 0, which is the same as an empty list's hash. For
			// example, null baseinfo, uid 1, gid 2 and an empty list give 0, then 1, then 39, then
			// 39*37+1 = 1444.
			result = result * 37 + (friend != null ? friend.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AddGroupUserRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long gid;
		public List<Long> friend;

		public Builder() {
		}

		public Builder(AddGroupUserRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.gid = message.gid;
			// copyOf is used here so the builder does not share the message's list.
			this.friend = copyOf(message.friend);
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

		public Builder friend(List<Long> friend) {
			// checkForNulls rejects a list that contains null elements, because a repeated uint64
			// has no encoding for them.
			this.friend = checkForNulls(friend);
			return this;
		}

		@Override
		public AddGroupUserRequest build() {
			checkRequiredFields();
			return new AddGroupUserRequest(this);
		}
	}
}
