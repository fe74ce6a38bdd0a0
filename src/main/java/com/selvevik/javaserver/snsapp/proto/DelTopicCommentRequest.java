/*
 * Immutable protobuf request that names a user, a topic and a comment by 64-bit ids, plus an
 * optional baseinfo header. Values go into the nested Builder's public fields or fluent setters.
 * build() checks that uid, topicid and commentid are set before the private constructor copies
 * them into final fields. equals compares all four fields, and hashCode folds them in declaration
 * order.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class DelTopicCommentRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Defaults for the three ids; the constructor does not substitute them, so a null argument
	 * stays null.
	 */
	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_TOPICID = 0L;
	public static final Long DEFAULT_COMMENTID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long topicid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 4)
	public final Long commentid;

	public DelTopicCommentRequest(MobRequestBase baseinfo, Long uid,
			Long topicid, Long commentid) {
		super();
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.topicid = topicid;
		this.commentid = commentid;
	}

	private DelTopicCommentRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.topicid, builder.commentid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof DelTopicCommentRequest))
			return false;
		DelTopicCommentRequest o = (DelTopicCommentRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(topicid, o.topicid) && equals(commentid, o.commentid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Each field folds in as result*37 plus its hash, with null counting as 0. Example:
			// baseinfo null, uid 1, topicid 2 and commentid 3 give 0, then 1, then 39, then 1446.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (topicid != null ? topicid.hashCode() : 0);
			result = result * 37 + (commentid != null ? commentid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<DelTopicCommentRequest> {

		public MobRequestBase baseinfo;

		public Long uid;

		public Long topicid;

		public Long commentid;

		public Builder() {
		}

		public Builder(DelTopicCommentRequest message) {
			// Java requires super(message) to come first, so the null check follows it; passing
			// null yields an empty builder.
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.topicid = message.topicid;
			this.commentid = message.commentid;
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

		public Builder commentid(Long commentid) {
			this.commentid = commentid;
			return this;
		}

		@Override
		public DelTopicCommentRequest build() {
			checkRequiredFields();
			return new DelTopicCommentRequest(this);
		}
	}
}
