/*
 * Wire request for one page of a target user's topics, carrying the asking user's id, the target's
 * id, the topic id to continue after and an optional MobRequestBase header. Builder collects the
 * values, and build accepts the request only when all three ids are set, then passes them to the
 * private constructor. Equality and the cached hash cover all four fields in declaration order.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for targetuid's topics after the topic lastpagextopicid (0 for the first page).
 */
public final class GetUserRecentSnsRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_TARGETUID = 0L;
	/**
	 * A request for the first page still needs an explicit 0 for lastpagextopicid, because the
	 * field is REQUIRED and this default is not applied by the builder.
	 */
	public static final Long DEFAULT_LASTPAGEXTOPICID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * All three ids are UINT64 stored in signed Longs, so any id of 2^63 or more is negative in
	 * Java; for example, 2^64-1 reads as -1.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long targetuid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 4)
	public final Long lastpagextopicid;

	public GetUserRecentSnsRequest(MobRequestBase baseinfo, Long uid, Long targetuid,
			Long lastpagextopicid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.targetuid = targetuid;
		this.lastpagextopicid = lastpagextopicid;
	}

	private GetUserRecentSnsRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.targetuid, builder.lastpagextopicid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUserRecentSnsRequest))
			return false;
		GetUserRecentSnsRequest o = (GetUserRecentSnsRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(targetuid, o.targetuid)
				&& equals(lastpagextopicid, o.lastpagextopicid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: baseinfo null, uid 1, targetuid 2, lastpagextopicid 0 gives 0, 1, 1*37+2 =
			// 39, then 39*37+0 = 1443, which is cached.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (targetuid != null ? targetuid.hashCode() : 0);
			result = result * 37 + (lastpagextopicid != null ? lastpagextopicid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserRecentSnsRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long targetuid;
		public Long lastpagextopicid;

		public Builder() {
		}

		public Builder(GetUserRecentSnsRequest message) {
			super(message);
			// A null message leaves every builder field null, and build then rejects all three
			// missing ids.
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.targetuid = message.targetuid;
			this.lastpagextopicid = message.lastpagextopicid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder targetuid(Long targetuid) {
			this.targetuid = targetuid;
			return this;
		}

		public Builder lastpagextopicid(Long lastpagextopicid) {
			this.lastpagextopicid = lastpagextopicid;
			return this;
		}

		@Override
		public GetUserRecentSnsRequest build() {
			// Fails if uid, targetuid or lastpagextopicid is null; only baseinfo may be absent.
			checkRequiredFields();
			return new GetUserRecentSnsRequest(this);
		}
	}
}
