/*
 * Carries a like request naming the user, the topic and an optional client value, plus optional
 * base info, as an immutable Wire message. A Builder gathers the four values, and build() checks
 * that uid and topicid are present before handing them to the private constructor. equals and
 * hashCode use the four fields in tag order.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Likes a topic. clientuuid is the draft's message time.
 */
public final class LikeTopicRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_TOPICID = 0L;
	public static final Long DEFAULT_CLIENTUUID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * uid and topicid are REQUIRED, so build() fails if either is null, while clientuuid at tag 4
	 * may be left out.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long topicid;

	@ProtoField(type = Message.Datatype.UINT64, tag = 4)
	public final Long clientuuid;

	public LikeTopicRequest(MobRequestBase baseinfo, Long uid, Long topicid, Long clientuuid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.topicid = topicid;
		this.clientuuid = clientuuid;
	}

	private LikeTopicRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.topicid, builder.clientuuid);
		// The builder can be passed on only after the delegating this(...) call, which Java
		// requires to come first.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof LikeTopicRequest))
			return false;
		LikeTopicRequest o = (LikeTopicRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(topicid, o.topicid)
				&& equals(clientuuid, o.clientuuid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: baseinfo null, uid 1, topicid 2 and clientuuid null give 0, 1, 39, then
			// 39*37 = 1443.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (topicid != null ? topicid.hashCode() : 0);
			result = result * 37 + (clientuuid != null ? clientuuid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<LikeTopicRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long topicid;
		public Long clientuuid;

		public Builder() {
		}

		public Builder(LikeTopicRequest message) {
			super(message);
			// A null message leaves the builder empty; otherwise all four fields are taken from
			// it.
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.topicid = message.topicid;
			this.clientuuid = message.clientuuid;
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

		public Builder clientuuid(Long clientuuid) {
			this.clientuuid = clientuuid;
			return this;
		}

		@Override
		public LikeTopicRequest build() {
			// Fails when uid or topicid is null; baseinfo and clientuuid may stay unset.
			checkRequiredFields();
			return new LikeTopicRequest(this);
		}
	}
}
