/*
 * Immutable Wire message for one comment event: REQUIRED evtid, actiontype and selfRelated, plus
 * an optional commentid and an optional nested commentdata. Builder gathers the fields and build
 * enforces the three REQUIRED ones. The nested comment is held by reference, and its own fields
 * take part in this message's equality and hash.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Event on a comment: actiontype is an EActionType value. commentdata carries the comment of an
 * Add; selfRelated marks comments that concern the receiving user.
 */
public final class SnsCommentEvtPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Fallbacks for absent fields. commentdata has no default and is simply null when not sent.
	 */
	public static final Long DEFAULT_EVTID = 0L;
	public static final Integer DEFAULT_ACTIONTYPE = 0;
	public static final Long DEFAULT_COMMENTID = 0L;
	public static final Boolean DEFAULT_SELFRELATED = false;

	/**
	 * UINT64 held in a Long, so ids above Long.MAX_VALUE read as negative.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long evtid;

	/**
	 * A plain int code. Nothing here limits it to a set of values, so unknown codes pass through
	 * build.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 2)
	public final Integer actiontype;

	@ProtoField(type = Message.Datatype.UINT64, tag = 3)
	public final Long commentid;

	/**
	 * No type is given here, so Wire derives it from SnsTopicCommentPB, the field's class.
	 */
	@ProtoField(tag = 4)
	public final SnsTopicCommentPB commentdata;

	/**
	 * REQUIRED although boolean, so false must be set explicitly; build fails on null.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BOOL, tag = 5)
	public final Boolean selfRelated;

	public SnsCommentEvtPB(Long evtid, Integer actiontype, Long commentid,
			SnsTopicCommentPB commentdata, Boolean selfRelated) {
		this.evtid = evtid;
		this.actiontype = actiontype;
		this.commentid = commentid;
		this.commentdata = commentdata;
		this.selfRelated = selfRelated;
	}

	private SnsCommentEvtPB(Builder builder) {
		this(builder.evtid, builder.actiontype, builder.commentid, builder.commentdata,
				builder.selfRelated);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SnsCommentEvtPB))
			return false;
		SnsCommentEvtPB o = (SnsCommentEvtPB) other;
		// commentdata compares through SnsTopicCommentPB.equals, so two events differ if any field
		// of the nested comment differs.
		return equals(evtid, o.evtid) && equals(actiontype, o.actiontype)
				&& equals(commentid, o.commentid) && equals(commentdata, o.commentdata)
				&& equals(selfRelated, o.selfRelated);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = evtid != null ? evtid.hashCode() : 0;
			result = result * 37 + (actiontype != null ? actiontype.hashCode() : 0);
			result = result * 37 + (commentid != null ? commentid.hashCode() : 0);
			// The nested message contributes its own cached hash, and a null one adds 0.
			result = result * 37 + (commentdata != null ? commentdata.hashCode() : 0);
			result = result * 37 + (selfRelated != null ? selfRelated.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SnsCommentEvtPB> {

		public Long evtid;
		public Integer actiontype;
		public Long commentid;
		public SnsTopicCommentPB commentdata;
		public Boolean selfRelated;

		public Builder() {
		}

		public Builder(SnsCommentEvtPB message) {
			super(message);
			if (message == null)
				return;
			this.evtid = message.evtid;
			this.actiontype = message.actiontype;
			this.commentid = message.commentid;
			// The nested message is immutable, so it is shared and no copy is taken.
			this.commentdata = message.commentdata;
			this.selfRelated = message.selfRelated;
		}

		public Builder evtid(Long evtid) {
			this.evtid = evtid;
			return this;
		}

		public Builder actiontype(Integer actiontype) {
			this.actiontype = actiontype;
			return this;
		}

		public Builder commentid(Long commentid) {
			this.commentid = commentid;
			return this;
		}

		public Builder commentdata(SnsTopicCommentPB commentdata) {
			this.commentdata = commentdata;
			return this;
		}

		public Builder selfRelated(Boolean selfRelated) {
			this.selfRelated = selfRelated;
			return this;
		}

		@Override
		public SnsCommentEvtPB build() {
			// Fails when evtid, actiontype or selfRelated is null.
			checkRequiredFields();
			return new SnsCommentEvtPB(this);
		}
	}
}
