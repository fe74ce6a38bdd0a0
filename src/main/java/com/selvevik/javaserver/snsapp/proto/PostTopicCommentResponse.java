/*
 * Holds the reply to a comment post, with a required int32 ret and an optional uint64 commentid,
 * as an immutable Wire message filled through its Builder.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * commentid is the id the server gave the new comment.
 */
public final class PostTopicCommentResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	public static final Long DEFAULT_COMMENTID = 0L;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	/**
	 * UINT64 sits in a signed Long, so an id of 2^63 or more reads back as negative.
	 */
	@ProtoField(type = Message.Datatype.UINT64, tag = 2)
	public final Long commentid;

	public PostTopicCommentResponse(Integer ret, Long commentid) {
		this.ret = ret;
		this.commentid = commentid;
	}

	private PostTopicCommentResponse(Builder builder) {
		this(builder.ret, builder.commentid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof PostTopicCommentResponse))
			return false;
		PostTopicCommentResponse o = (PostTopicCommentResponse) other;
		return equals(ret, o.ret) && equals(commentid, o.commentid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// Long.hashCode XORs the high and low halves. Example: ret 0 and commentid 4294967296
			// give (2^32 ^ 1) cast to int = 1, then 0*37+1 = 1.
			result = result * 37 + (commentid != null ? commentid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<PostTopicCommentResponse> {

		public Integer ret;
		public Long commentid;

		public Builder() {
		}

		public Builder(PostTopicCommentResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.commentid = message.commentid;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder commentid(Long commentid) {
			this.commentid = commentid;
			return this;
		}

		@Override
		public PostTopicCommentResponse build() {
			// Fails when ret is null; commentid may stay unset.
			checkRequiredFields();
			return new PostTopicCommentResponse(this);
		}
	}
}
