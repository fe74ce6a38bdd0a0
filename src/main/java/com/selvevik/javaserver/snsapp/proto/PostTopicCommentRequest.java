/*
 * Carries a comment request with a required user, topic and datatype, an optional byte payload, an
 * optional target user and an optional client value, plus optional base info, as an immutable Wire
 * message. Values flow from Builder setters through build(), which checks uid, topicid and
 * datatype, into the private constructor and its final fields. equals and hashCode walk the seven
 * fields in tag order.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Comments on a topic, optionally in reply to replytouid. clientuuid is the draft's message time.
 */
public final class PostTopicCommentRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_TOPICID = 0L;
	public static final Integer DEFAULT_DATATYPE = 0;
	public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
	public static final Long DEFAULT_REPLYTOUID = 0L;
	public static final Long DEFAULT_CLIENTUUID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long topicid;

	/**
	 * datatype is REQUIRED while content is optional, so a request can pass build() with a type
	 * and no payload.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 4)
	public final Integer datatype;

	/**
	 * content is an okio ByteString, which is immutable, so the constructor and the builder hold
	 * it directly without a copy.
	 */
	@ProtoField(type = Message.Datatype.BYTES, tag = 5)
	public final ByteString content;

	/**
	 * replytouid is optional; left unset it stays null rather than taking DEFAULT_REPLYTOUID.
	 */
	@ProtoField(type = Message.Datatype.UINT64, tag = 6)
	public final Long replytouid;

	@ProtoField(type = Message.Datatype.UINT64, tag = 7)
	public final Long clientuuid;

	public PostTopicCommentRequest(MobRequestBase baseinfo, Long uid, Long topicid,
			Integer datatype, ByteString content, Long replytouid, Long clientuuid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.topicid = topicid;
		this.datatype = datatype;
		this.content = content;
		this.replytouid = replytouid;
		this.clientuuid = clientuuid;
	}

	private PostTopicCommentRequest(Builder builder) {
		// Arguments go by position, and uid, topicid, replytouid and clientuuid are all Long, so a
		// swap here would compile; keep the tag order.
		this(builder.baseinfo, builder.uid, builder.topicid, builder.datatype, builder.content,
				builder.replytouid, builder.clientuuid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof PostTopicCommentRequest))
			return false;
		PostTopicCommentRequest o = (PostTopicCommentRequest) other;
		// && stops at the first field pair that differs, and each pair is compared null-safely.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(topicid, o.topicid)
				&& equals(datatype, o.datatype) && equals(content, o.content)
				&& equals(replytouid, o.replytouid) && equals(clientuuid, o.clientuuid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example with only uid 1, topicid 2 and datatype 3 set: 0, 1, 39, 1446, then null
			// content, replytouid and clientuuid each multiply by 37, giving 53502, 1979574 and
			// 73244238.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (topicid != null ? topicid.hashCode() : 0);
			result = result * 37 + (datatype != null ? datatype.hashCode() : 0);
			result = result * 37 + (content != null ? content.hashCode() : 0);
			result = result * 37 + (replytouid != null ? replytouid.hashCode() : 0);
			result = result * 37 + (clientuuid != null ? clientuuid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<PostTopicCommentRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long topicid;
		public Integer datatype;
		public ByteString content;
		public Long replytouid;
		public Long clientuuid;

		public Builder() {
		}

		public Builder(PostTopicCommentRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.topicid = message.topicid;
			this.datatype = message.datatype;
			this.content = message.content;
			this.replytouid = message.replytouid;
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

		public Builder datatype(Integer datatype) {
			this.datatype = datatype;
			return this;
		}

		public Builder content(ByteString content) {
			this.content = content;
			return this;
		}

		public Builder replytouid(Long replytouid) {
			this.replytouid = replytouid;
			return this;
		}

		public Builder clientuuid(Long clientuuid) {
			this.clientuuid = clientuuid;
			return this;
		}

		@Override
		public PostTopicCommentRequest build() {
			// Fails when uid, topicid or datatype is null.
			checkRequiredFields();
			return new PostTopicCommentRequest(this);
		}
	}
}
