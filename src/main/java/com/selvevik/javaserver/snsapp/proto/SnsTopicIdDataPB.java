/*
 * Immutable protobuf message pairing one required unsigned 64-bit topic id (tag 1) with a repeated
 * list of unsigned 64-bit comment ids (tag 2). Instances come from the public constructor or from
 * Builder, whose build checks required fields before passing its values to that constructor;
 * equals and the cached hashCode cover both fields.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * A topic the client holds, with the ids of the comments it holds for it.
 */
public final class SnsTopicIdDataPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * These are the defaults a reader reports for absent fields. The fields themselves stay null
	 * when unset, because the constructors assign exactly what they are given.
	 */
	public static final Long DEFAULT_TOPICID = 0L;
	public static final List<Long> DEFAULT_COMMENTID = Collections.emptyList();

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long topicid;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 2)
	public final List<Long> commentid;

	public SnsTopicIdDataPB(Long topicid, List<Long> commentid) {
		this.topicid = topicid;
		this.commentid = immutableCopyOf(commentid);
	}

	private SnsTopicIdDataPB(Builder builder) {
		this(builder.topicid, builder.commentid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SnsTopicIdDataPB))
			return false;
		SnsTopicIdDataPB o = (SnsTopicIdDataPB) other;
		return equals(topicid, o.topicid) && equals(commentid, o.commentid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = topicid != null ? topicid.hashCode() : 0;
			// A null list adds 1 rather than 0. Example: topicid 5 with an empty list gives 5 * 37
			// + 1 = 186, since an empty List hashes to 1. A result of 0 is never cached, so it is
			// recomputed on each call.
			result = result * 37 + (commentid != null ? commentid.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SnsTopicIdDataPB> {

		public Long topicid;
		public List<Long> commentid;

		public Builder() {
		}

		public Builder(SnsTopicIdDataPB message) {
			super(message);
			if (message == null)
				return;
			this.topicid = message.topicid;
			this.commentid = copyOf(message.commentid);
		}

		public Builder topicid(Long topicid) {
			this.topicid = topicid;
			return this;
		}

		public Builder commentid(List<Long> commentid) {
			this.commentid = checkForNulls(commentid);
			return this;
		}

		@Override
		public SnsTopicIdDataPB build() {
			// topicid is the only REQUIRED field, so this check is where a builder without it is
			// refused.
			checkRequiredFields();
			return new SnsTopicIdDataPB(this);
		}
	}
}
