/*
 * Wire request message with an optional MobRequestBase header and two required UINT64 ids, uid and
 * gid. Builder fills the three fields through chained setters, and build() runs the required-field
 * check before the private constructor delegates to the public one. The instance then registers
 * the builder with the base class. equals compares all three fields, and hashCode folds them in
 * that order, caching a non-zero result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Removes group gid from the user's favourite groups. The reverse of AddGroupToFavoriteRequest,
 * with the same fields.
 */
public final class RemoveGroupFromFavoriteRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_GID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * gid is REQUIRED alongside uid, so build() needs both set; baseinfo may remain null.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long gid;

	public RemoveGroupFromFavoriteRequest(MobRequestBase baseinfo, Long uid, Long gid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gid = gid;
	}

	private RemoveGroupFromFavoriteRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.gid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof RemoveGroupFromFavoriteRequest))
			return false;
		RemoveGroupFromFavoriteRequest o = (RemoveGroupFromFavoriteRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(gid, o.gid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// With no baseinfo, uid 3 and gid 4 the hash is (0*37+3)*37+4 = 115.
			result = result * 37 + (gid != null ? gid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RemoveGroupFromFavoriteRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long gid;

		public Builder() {
		}

		public Builder(RemoveGroupFromFavoriteRequest message) {
			super(message);
			// A null message returns early, leaving every builder field null after super(message).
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
		public RemoveGroupFromFavoriteRequest build() {
			checkRequiredFields();
			// The check comes first, so a builder missing uid or gid never reaches the private
			// constructor.
			return new RemoveGroupFromFavoriteRequest(this);
		}
	}
}
