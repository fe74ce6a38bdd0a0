/*
 * Wire request for one topic by its id, sent with the asking user's id and an optional
 * MobRequestBase header. Builder gathers the three values, and build fails unless uid and topicid
 * are both set, then routes through the private constructor. The public constructor applies no
 * such check.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for one topic by id.
 */
public final class GetTopicDetailRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	/**
	 * No default is filled in by this class; leaving topicid unset makes build fail instead of
	 * asking for topic 0.
	 */
	public static final Long DEFAULT_TOPICID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * UINT64 held in a Long, so a topic id of 2^63 or more is seen as negative in Java.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long topicid;

	public GetTopicDetailRequest(MobRequestBase baseinfo, Long uid, Long topicid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.topicid = topicid;
	}

	private GetTopicDetailRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.topicid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetTopicDetailRequest))
			return false;
		GetTopicDetailRequest o = (GetTopicDetailRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(topicid, o.topicid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: baseinfo null, uid 5, topicid 7 gives 0, then 5, then 5*37+7 = 192, cached
			// after this first call.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (topicid != null ? topicid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetTopicDetailRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long topicid;

		public Builder() {
		}

		public Builder(GetTopicDetailRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.topicid = message.topicid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder topicid(Long topicid) {
			this.topicid = topicid;
			return this;
		}

		@Override
		public GetTopicDetailRequest build() {
			// Rejects the request if uid or topicid is null; baseinfo may remain unset.
			checkRequiredFields();
			return new GetTopicDetailRequest(this);
		}
	}
}
