/*
 * Immutable Wire message that answers a topic post, with ret REQUIRED and topicid optional and
 * null when absent. Callers fill a Builder and call build, which rejects a missing ret. The public
 * constructor checks nothing.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * topicid is the id the server gave the new topic.
 */
public final class PostTopicResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Fallbacks for readers when a field is null; this class never stores these values in the
	 * fields itself.
	 */
	public static final Integer DEFAULT_RET = 0;
	public static final Long DEFAULT_TOPICID = 0L;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	/**
	 * UINT64 held in a Long, so ids above Long.MAX_VALUE arrive as negative longs.
	 */
	@ProtoField(type = Message.Datatype.UINT64, tag = 2)
	public final Long topicid;

	public PostTopicResponse(Integer ret, Long topicid) {
		this.ret = ret;
		this.topicid = topicid;
	}

	private PostTopicResponse(Builder builder) {
		this(builder.ret, builder.topicid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof PostTopicResponse))
			return false;
		PostTopicResponse o = (PostTopicResponse) other;
		return equals(ret, o.ret) && equals(topicid, o.topicid);
	}

	@Override
	public int hashCode() {
		// The result is cached in the base class's hashCode field, where 0 means not yet computed.
		// Example: ret 0 and topicid 5 give 0*37+5 = 5. Ret 0 and topicid 0 give 0, so that hash
		// is recomputed on every call.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (topicid != null ? topicid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<PostTopicResponse> {

		public Integer ret;
		public Long topicid;

		public Builder() {
		}

		public Builder(PostTopicResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.topicid = message.topicid;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder topicid(Long topicid) {
			this.topicid = topicid;
			return this;
		}

		@Override
		public PostTopicResponse build() {
			// Fails while ret is still null, before any message is created.
			checkRequiredFields();
			return new PostTopicResponse(this);
		}
	}
}
