/*
 * Wire reply carrying one timeline page: a status code, the page's topics, comments on those
 * topics and an optional flag for further pages. Builder fills the lists through setters that
 * screen out null elements, and build requires only ret before the constructor stores the lists
 * through immutableCopyOf. Equality compares the lists as lists, and hashing treats a null list
 * like an empty one.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * One timeline page: its topics, their comments and whether more pages follow.
 */
public final class GetNextPageSnsDataResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;
	/**
	 * The empty-list defaults are not referenced by the constructor; the stored lists come from
	 * immutableCopyOf applied to whatever the builder holds.
	 */
	public static final List<SnsTopicPB> DEFAULT_TOPICS = Collections.emptyList();
	public static final List<SnsTopicCommentPB> DEFAULT_COMMENTS = Collections.emptyList();
	public static final Boolean DEFAULT_HASMORE = false;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(label = Message.Label.REPEATED, messageType = SnsTopicPB.class, tag = 2)
	public final List<SnsTopicPB> topics;

	@ProtoField(label = Message.Label.REPEATED, messageType = SnsTopicCommentPB.class, tag = 3)
	public final List<SnsTopicCommentPB> comments;

	/**
	 * Optional BOOL, so a reply may carry null here; DEFAULT_HASMORE gives false for readers who
	 * want it.
	 */
	@ProtoField(type = Message.Datatype.BOOL, tag = 4)
	public final Boolean hasmore;

	public GetNextPageSnsDataResponse(Integer ret, List<SnsTopicPB> topics,
			List<SnsTopicCommentPB> comments, Boolean hasmore) {
		this.ret = ret;
		this.topics = immutableCopyOf(topics);
		this.comments = immutableCopyOf(comments);
		this.hasmore = hasmore;
	}

	private GetNextPageSnsDataResponse(Builder builder) {
		this(builder.ret, builder.topics, builder.comments, builder.hasmore);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetNextPageSnsDataResponse))
			return false;
		GetNextPageSnsDataResponse o = (GetNextPageSnsDataResponse) other;
		return equals(ret, o.ret) && equals(topics, o.topics) && equals(comments, o.comments)
				&& equals(hasmore, o.hasmore);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list adds 1, the same value List.hashCode gives for an empty list, so null
			// and empty hash alike; for example, ret 0, two empty lists and hasmore false give 0,
			// 1, 38, then 38*37+1237 = 2643.
			result = result * 37 + (topics != null ? topics.hashCode() : 1);
			result = result * 37 + (comments != null ? comments.hashCode() : 1);
			result = result * 37 + (hasmore != null ? hasmore.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetNextPageSnsDataResponse> {

		public Integer ret;
		public List<SnsTopicPB> topics;
		public List<SnsTopicCommentPB> comments;
		public Boolean hasmore;

		public Builder() {
		}

		public Builder(GetNextPageSnsDataResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			// Scalar fields are assigned directly, while the lists go through copyOf.
			this.topics = copyOf(message.topics);
			this.comments = copyOf(message.comments);
			this.hasmore = message.hasmore;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder topics(List<SnsTopicPB> topics) {
			// checkForNulls screens the list for null elements before it is stored, so a list with
			// a null entry is refused at set time rather than at build.
			this.topics = checkForNulls(topics);
			return this;
		}

		public Builder comments(List<SnsTopicCommentPB> comments) {
			this.comments = checkForNulls(comments);
			return this;
		}

		public Builder hasmore(Boolean hasmore) {
			this.hasmore = hasmore;
			return this;
		}

		@Override
		public GetNextPageSnsDataResponse build() {
			// Only ret is required; empty or unset topic and comment lists still build.
			checkRequiredFields();
			return new GetNextPageSnsDataResponse(this);
		}
	}
}
