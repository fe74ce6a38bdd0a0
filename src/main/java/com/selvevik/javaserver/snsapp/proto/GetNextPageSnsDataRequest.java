/*
 * Wire request for the timeline page after one already held, identified by the asking user and the
 * largest topic id on that earlier page, with an optional MobRequestBase header. Builder collects
 * the values, and build refuses to produce a request unless both uid and lastpagemaxtopicid are
 * set. Equality and the cached hash cover all three fields.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for the timeline page after the one whose largest topic id is lastpagemaxtopicid.
 */
public final class GetNextPageSnsDataRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	/**
	 * The 0 here is not applied by build; a caller that means 0 has to set it explicitly, because
	 * the field is REQUIRED and an unset value is null.
	 */
	public static final Long DEFAULT_LASTPAGEMAXTOPICID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * UINT64 in a signed Long: topic ids at or above 2^63 show up as negative numbers, so
	 * comparing them as Java longs would put them before small ids.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long lastpagemaxtopicid;

	public GetNextPageSnsDataRequest(MobRequestBase baseinfo, Long uid, Long lastpagemaxtopicid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.lastpagemaxtopicid = lastpagemaxtopicid;
	}

	private GetNextPageSnsDataRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.lastpagemaxtopicid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetNextPageSnsDataRequest))
			return false;
		GetNextPageSnsDataRequest o = (GetNextPageSnsDataRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(lastpagemaxtopicid, o.lastpagemaxtopicid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: baseinfo null, uid 3, lastpagemaxtopicid 10 gives 0, then 3, then 3*37+10 =
			// 121, which is cached in the inherited hashCode field.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (lastpagemaxtopicid != null ? lastpagemaxtopicid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetNextPageSnsDataRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long lastpagemaxtopicid;

		public Builder() {
		}

		public Builder(GetNextPageSnsDataRequest message) {
			super(message);
			// A null message leaves all three builder fields null, and build would then reject the
			// request.
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.lastpagemaxtopicid = message.lastpagemaxtopicid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder lastpagemaxtopicid(Long lastpagemaxtopicid) {
			this.lastpagemaxtopicid = lastpagemaxtopicid;
			return this;
		}

		@Override
		public GetNextPageSnsDataRequest build() {
			// Fails if uid or lastpagemaxtopicid is still null; baseinfo is optional.
			checkRequiredFields();
			return new GetNextPageSnsDataRequest(this);
		}
	}
}
