/*
 * Immutable Wire notification that bundles topic and comment events: one optional nested
 * SnsTopicEvtPB, plus repeated lists of SnsCommentEvtPB and SnsTopicEvtPB. No field is REQUIRED,
 * so a notification with nothing set still builds. The constructor stores unmodifiable copies of
 * both lists.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * Pushed as SnsTopicEvtNtf: a new or changed topic, comment events and removed topics. The client
 * acks every evtid with AckSnsEvtRequest.
 */
public final class SnsTopicEvntNtf extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Empty-list fallbacks. newtopic has no default and stays null when absent.
	 */
	public static final List<SnsCommentEvtPB> DEFAULT_COMMENTMSG = Collections.emptyList();
	public static final List<SnsTopicEvtPB> DEFAULT_REMOVEDTOPICS = Collections.emptyList();

	@ProtoField(tag = 1)
	public final SnsTopicEvtPB newtopic;

	@ProtoField(label = Message.Label.REPEATED, messageType = SnsCommentEvtPB.class, tag = 2)
	public final List<SnsCommentEvtPB> commentmsg;

	/**
	 * Removed topics reuse the topic event type, so each entry carries its own evtid and
	 * actiontype.
	 */
	@ProtoField(label = Message.Label.REPEATED, messageType = SnsTopicEvtPB.class, tag = 3)
	public final List<SnsTopicEvtPB> removedtopics;

	public SnsTopicEvntNtf(SnsTopicEvtPB newtopic, List<SnsCommentEvtPB> commentmsg,
			List<SnsTopicEvtPB> removedtopics) {
		this.newtopic = newtopic;
		// Copies are taken so that later builder edits leave this message unchanged.
		this.commentmsg = immutableCopyOf(commentmsg);
		this.removedtopics = immutableCopyOf(removedtopics);
	}

	private SnsTopicEvntNtf(Builder builder) {
		this(builder.newtopic, builder.commentmsg, builder.removedtopics);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SnsTopicEvntNtf))
			return false;
		SnsTopicEvntNtf o = (SnsTopicEvntNtf) other;
		return equals(newtopic, o.newtopic) && equals(commentmsg, o.commentmsg)
				&& equals(removedtopics, o.removedtopics);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = newtopic != null ? newtopic.hashCode() : 0;
			// A null list adds 1, like an empty list's hashCode, so null and empty lists hash the
			// same.
			result = result * 37 + (commentmsg != null ? commentmsg.hashCode() : 1);
			result = result * 37 + (removedtopics != null ? removedtopics.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SnsTopicEvntNtf> {

		public SnsTopicEvtPB newtopic;
		public List<SnsCommentEvtPB> commentmsg;
		public List<SnsTopicEvtPB> removedtopics;

		public Builder() {
		}

		public Builder(SnsTopicEvntNtf message) {
			super(message);
			if (message == null)
				return;
			this.newtopic = message.newtopic;
			// The builder works on its own copies of the lists.
			this.commentmsg = copyOf(message.commentmsg);
			this.removedtopics = copyOf(message.removedtopics);
		}

		public Builder newtopic(SnsTopicEvtPB newtopic) {
			this.newtopic = newtopic;
			return this;
		}

		public Builder commentmsg(List<SnsCommentEvtPB> commentmsg) {
			this.commentmsg = checkForNulls(commentmsg);
			return this;
		}

		public Builder removedtopics(List<SnsTopicEvtPB> removedtopics) {
			this.removedtopics = checkForNulls(removedtopics);
			return this;
		}

		@Override
		public SnsTopicEvntNtf build() {
			// No field is REQUIRED, so build runs no check.
			return new SnsTopicEvntNtf(this);
		}
	}
}
