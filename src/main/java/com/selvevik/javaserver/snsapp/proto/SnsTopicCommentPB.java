/*
 * Immutable Wire message for one reaction on a topic. It has four REQUIRED fields (topicid,
 * commentid, senderuid, commenttype) and optional datatype, raw byte content and replytouid. Build
 * fails unless the four REQUIRED fields are set. content is an okio ByteString, and this class
 * holds the bytes without interpreting them.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

/**
 * A like (commenttype 0) or a comment (commenttype 1) on a topic. datatype and content describe a
 * comment's body, replytouid the user it answers.
 */
public final class SnsTopicCommentPB extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_TOPICID = 0L;
	public static final Long DEFAULT_COMMENTID = 0L;
	public static final Long DEFAULT_SENDERUID = 0L;
	public static final Integer DEFAULT_COMMENTTYPE = 0;
	public static final Integer DEFAULT_DATATYPE = 0;
	/**
	 * Empty byte string used as the fallback when content is absent.
	 */
	public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
	public static final Long DEFAULT_REPLYTOUID = 0L;

	/**
	 * UINT64 ids held in a Long, so values above Long.MAX_VALUE read as negative.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long topicid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long commentid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long senderuid;

	/**
	 * REQUIRED INT32; nothing here restricts which codes are accepted.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 4)
	public final Integer commenttype;

	/**
	 * Optional, so a reaction may carry no datatype and leave this null.
	 */
	@ProtoField(type = Message.Datatype.INT32, tag = 5)
	public final Integer datatype;

	/**
	 * Raw bytes that are not parsed anywhere in this class.
	 */
	@ProtoField(type = Message.Datatype.BYTES, tag = 6)
	public final ByteString content;

	/**
	 * Null when unset; readers then fall back to DEFAULT_REPLYTOUID, which is 0.
	 */
	@ProtoField(type = Message.Datatype.UINT64, tag = 7)
	public final Long replytouid;

	public SnsTopicCommentPB(Long topicid, Long commentid, Long senderuid, Integer commenttype,
			Integer datatype, ByteString content, Long replytouid) {
		this.topicid = topicid;
		this.commentid = commentid;
		this.senderuid = senderuid;
		this.commenttype = commenttype;
		this.datatype = datatype;
		this.content = content;
		this.replytouid = replytouid;
	}

	private SnsTopicCommentPB(Builder builder) {
		this(builder.topicid, builder.commentid, builder.senderuid, builder.commenttype,
				builder.datatype, builder.content, builder.replytouid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SnsTopicCommentPB))
			return false;
		SnsTopicCommentPB o = (SnsTopicCommentPB) other;
		// ByteString compares by byte content, so two comments whose bytes match are equal even
		// when they hold different ByteString objects.
		return equals(topicid, o.topicid) && equals(commentid, o.commentid)
				&& equals(senderuid, o.senderuid) && equals(commenttype, o.commenttype)
				&& equals(datatype, o.datatype) && equals(content, o.content)
				&& equals(replytouid, o.replytouid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = topicid != null ? topicid.hashCode() : 0;
			result = result * 37 + (commentid != null ? commentid.hashCode() : 0);
			result = result * 37 + (senderuid != null ? senderuid.hashCode() : 0);
			result = result * 37 + (commenttype != null ? commenttype.hashCode() : 0);
			result = result * 37 + (datatype != null ? datatype.hashCode() : 0);
			// ByteString hashes by content too, which keeps hashCode consistent with equals.
			// Example: topicid 1 and commentid 2 give 1*37+2 = 39 before the later fields are
			// mixed in.
			result = result * 37 + (content != null ? content.hashCode() : 0);
			result = result * 37 + (replytouid != null ? replytouid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SnsTopicCommentPB> {

		public Long topicid;
		public Long commentid;
		public Long senderuid;
		public Integer commenttype;
		public Integer datatype;
		public ByteString content;
		public Long replytouid;

		public Builder() {
		}

		public Builder(SnsTopicCommentPB message) {
			super(message);
			if (message == null)
				return;
			this.topicid = message.topicid;
			this.commentid = message.commentid;
			this.senderuid = message.senderuid;
			this.commenttype = message.commenttype;
			this.datatype = message.datatype;
			// ByteString is immutable, so it is shared and not copied.
			this.content = message.content;
			this.replytouid = message.replytouid;
		}

		public Builder topicid(Long topicid) {
			this.topicid = topicid;
			return this;
		}

		public Builder commentid(Long commentid) {
			this.commentid = commentid;
			return this;
		}

		public Builder senderuid(Long senderuid) {
			this.senderuid = senderuid;
			return this;
		}

		public Builder commenttype(Integer commenttype) {
			this.commenttype = commenttype;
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

		@Override
		public SnsTopicCommentPB build() {
			// Fails when topicid, commentid, senderuid or commenttype is null.
			checkRequiredFields();
			return new SnsTopicCommentPB(this);
		}
	}
}
