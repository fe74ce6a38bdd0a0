/*
 * Immutable Wire message that answers a feed refresh: REQUIRED ret, isconsistent and
 * refreshPageSize, plus repeated lists of topics, deleted topic ids and comments. Builder collects
 * the fields, and its list setters reject null elements. Its build fails unless all three REQUIRED
 * fields are set. The constructor makes unmodifiable copies of the three lists.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * New topics and comments, the ids of deleted topics, whether the client's data was consistent with
 * the server's (when not, the client resyncs) and the page size to use.
 */
public final class RefreshSnsDataResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Fallback values for absent fields. A REQUIRED field left unset does not take these; it makes
	 * build fail.
	 */
	public static final Integer DEFAULT_RET = 0;
	public static final List<SnsTopicPB> DEFAULT_TOPICS = Collections.emptyList();
	public static final List<Long> DEFAULT_DELTOPICS = Collections.emptyList();
	public static final Boolean DEFAULT_ISCONSISTENT = false;
	public static final List<SnsTopicCommentPB> DEFAULT_COMMENTS = Collections.emptyList();
	public static final Integer DEFAULT_REFRESHPAGESIZE = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	@ProtoField(label = Message.Label.REPEATED, messageType = SnsTopicPB.class, tag = 2)
	public final List<SnsTopicPB> topics;

	/**
	 * Repeated UINT64 ids held as Long, so any id above Long.MAX_VALUE reads as negative.
	 */
	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 3)
	public final List<Long> deltopics;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BOOL, tag = 4)
	public final Boolean isconsistent;

	@ProtoField(label = Message.Label.REPEATED, messageType = SnsTopicCommentPB.class, tag = 5)
	public final List<SnsTopicCommentPB> comments;

	/**
	 * REQUIRED INT32, so a page size must be set even when it is 0.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 6)
	public final Integer refreshPageSize;

	public RefreshSnsDataResponse(Integer ret, List<SnsTopicPB> topics, List<Long> deltopics,
			Boolean isconsistent, List<SnsTopicCommentPB> comments, Integer refreshPageSize) {
		this.ret = ret;
		// Each list is copied so the message cannot change after construction, even if the
		// builder's lists do.
		this.topics = immutableCopyOf(topics);
		this.deltopics = immutableCopyOf(deltopics);
		this.isconsistent = isconsistent;
		this.comments = immutableCopyOf(comments);
		this.refreshPageSize = refreshPageSize;
	}

	private RefreshSnsDataResponse(Builder builder) {
		this(builder.ret, builder.topics, builder.deltopics, builder.isconsistent, builder.comments,
				builder.refreshPageSize);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof RefreshSnsDataResponse))
			return false;
		RefreshSnsDataResponse o = (RefreshSnsDataResponse) other;
		// Lists compare in order, so two responses holding the same topics in another order are
		// unequal.
		return equals(ret, o.ret) && equals(topics, o.topics) && equals(deltopics, o.deltopics)
				&& equals(isconsistent, o.isconsistent) && equals(comments, o.comments)
				&& equals(refreshPageSize, o.refreshPageSize);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			// A null list adds 1, matching an empty list's hashCode, so null and empty lists hash
			// alike. Example: ret 0 and an empty topics list give 0*37+1 = 1 at this step.
			result = result * 37 + (topics != null ? topics.hashCode() : 1);
			result = result * 37 + (deltopics != null ? deltopics.hashCode() : 1);
			result = result * 37 + (isconsistent != null ? isconsistent.hashCode() : 0);
			result = result * 37 + (comments != null ? comments.hashCode() : 1);
			result = result * 37 + (refreshPageSize != null ? refreshPageSize.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<RefreshSnsDataResponse> {

		public Integer ret;
		public List<SnsTopicPB> topics;
		public List<Long> deltopics;
		public Boolean isconsistent;
		public List<SnsTopicCommentPB> comments;
		public Integer refreshPageSize;

		public Builder() {
		}

		public Builder(RefreshSnsDataResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			// The lists are copied into the builder, so additions made through it leave the source
			// message untouched.
			this.topics = copyOf(message.topics);
			this.deltopics = copyOf(message.deltopics);
			this.isconsistent = message.isconsistent;
			this.comments = copyOf(message.comments);
			this.refreshPageSize = message.refreshPageSize;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder topics(List<SnsTopicPB> topics) {
			this.topics = checkForNulls(topics);
			return this;
		}

		public Builder deltopics(List<Long> deltopics) {
			// Throws at once if any id in the list is null.
			this.deltopics = checkForNulls(deltopics);
			return this;
		}

		public Builder isconsistent(Boolean isconsistent) {
			this.isconsistent = isconsistent;
			return this;
		}

		public Builder comments(List<SnsTopicCommentPB> comments) {
			this.comments = checkForNulls(comments);
			return this;
		}

		public Builder refreshPageSize(Integer refreshPageSize) {
			this.refreshPageSize = refreshPageSize;
			return this;
		}

		@Override
		public RefreshSnsDataResponse build() {
			// Fails when ret, isconsistent or refreshPageSize is null.
			checkRequiredFields();
			return new RefreshSnsDataResponse(this);
		}
	}
}
