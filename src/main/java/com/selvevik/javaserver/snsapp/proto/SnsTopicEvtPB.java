/*
 * Immutable Wire message for one topic event: REQUIRED evtid and actiontype, plus an optional
 * topicid and an optional nested SnsTopicPB. Builder gathers the fields, and build fails unless
 * both REQUIRED ones are set. SnsTopicEvntNtf carries instances of this message as its newtopic
 * and its removedtopics entries.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Event on a topic: actiontype is an EActionType value. topicdata carries the topic of an Add.
 */
public final class SnsTopicEvtPB extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Fallbacks for absent fields. topicdata has no default and stays null.
	 */
	public static final Long DEFAULT_EVTID = 0L;
	public static final Integer DEFAULT_ACTIONTYPE = 0;
	public static final Long DEFAULT_TOPICID = 0L;

	/**
	 * UINT64 held in a Long, so ids above Long.MAX_VALUE read as negative.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long evtid;

	/**
	 * Any int passes; no set of allowed codes is enforced here.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 2)
	public final Integer actiontype;

	@ProtoField(type = Message.Datatype.UINT64, tag = 3)
	public final Long topicid;

	@ProtoField(tag = 4)
	public final SnsTopicPB topicdata;

	public SnsTopicEvtPB(Long evtid, Integer actiontype, Long topicid, SnsTopicPB topicdata) {
		this.evtid = evtid;
		this.actiontype = actiontype;
		this.topicid = topicid;
		this.topicdata = topicdata;
	}

	private SnsTopicEvtPB(Builder builder) {
		this(builder.evtid, builder.actiontype, builder.topicid, builder.topicdata);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SnsTopicEvtPB))
			return false;
		SnsTopicEvtPB o = (SnsTopicEvtPB) other;
		// topicdata compares through SnsTopicPB.equals, so every field of the nested topic takes
		// part.
		return equals(evtid, o.evtid) && equals(actiontype, o.actiontype)
				&& equals(topicid, o.topicid) && equals(topicdata, o.topicdata);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: evtid 7 and actiontype 1 give 7*37+1 = 260. A null topicid and a null
			// topicdata then add 0 at each step, giving 260*37*37 = 355940.
			result = evtid != null ? evtid.hashCode() : 0;
			result = result * 37 + (actiontype != null ? actiontype.hashCode() : 0);
			result = result * 37 + (topicid != null ? topicid.hashCode() : 0);
			result = result * 37 + (topicdata != null ? topicdata.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SnsTopicEvtPB> {

		public Long evtid;
		public Integer actiontype;
		public Long topicid;
		public SnsTopicPB topicdata;

		public Builder() {
		}

		public Builder(SnsTopicEvtPB message) {
			super(message);
			if (message == null)
				return;
			this.evtid = message.evtid;
			this.actiontype = message.actiontype;
			this.topicid = message.topicid;
			// The nested topic is immutable, so it is shared and not copied.
			this.topicdata = message.topicdata;
		}

		public Builder evtid(Long evtid) {
			this.evtid = evtid;
			return this;
		}

		public Builder actiontype(Integer actiontype) {
			this.actiontype = actiontype;
			return this;
		}

		public Builder topicid(Long topicid) {
			this.topicid = topicid;
			return this;
		}

		public Builder topicdata(SnsTopicPB topicdata) {
			this.topicdata = topicdata;
			return this;
		}

		@Override
		public SnsTopicEvtPB build() {
			// Fails when evtid or actiontype is null.
			checkRequiredFields();
			return new SnsTopicEvtPB(this);
		}
	}
}
