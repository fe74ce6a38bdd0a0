package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Reply with a REQUIRED status code and an optional single topic; build succeeds with the topic
 * left null, so readers must handle a reply with no topic.
 */
public final class GetTopicDetailResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(tag = 2)
	public final SnsTopicPB topic;

	public GetTopicDetailResponse(Integer ret, SnsTopicPB topic) {
		this.ret = ret;
		this.topic = topic;
	}

	private GetTopicDetailResponse(Builder builder) {
		this(builder.ret, builder.topic);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetTopicDetailResponse))
			return false;
		GetTopicDetailResponse o = (GetTopicDetailResponse) other;
		return equals(ret, o.ret) && equals(topic, o.topic);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// Example: ret 0 and topic null give 0, then 0*37+0 = 0, which is not cached, so the
			// hash is recomputed on every call.
			result = result * 37 + (topic != null ? topic.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetTopicDetailResponse> {

		public Integer ret;
		public SnsTopicPB topic;

		public Builder() {
		}

		public Builder(GetTopicDetailResponse message) {
			super(message);
			// A null message leaves ret and topic null; build would then fail on ret.
			if (message == null)
				return;
			this.ret = message.ret;
			this.topic = message.topic;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder topic(SnsTopicPB topic) {
			this.topic = topic;
			return this;
		}

		@Override
		public GetTopicDetailResponse build() {
			// Only ret is checked, so a reply without a topic still builds.
			checkRequiredFields();
			return new GetTopicDetailResponse(this);
		}
	}
}
