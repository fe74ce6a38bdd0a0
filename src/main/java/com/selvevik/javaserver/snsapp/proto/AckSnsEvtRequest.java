/*
 * Immutable protobuf request that names a user by uid and lists event ids to acknowledge, with an
 * optional baseinfo header. It is assembled through the nested Builder, whose build() checks
 * required fields before the private constructor copies the values into final fields, storing the
 * list via immutableCopyOf. equals and hashCode cover all three fields.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AckSnsEvtRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	/**
	 * The repeated field's default is an empty list rather than null.
	 */
	public static final List<Long> DEFAULT_EVTIDS = Collections
			.emptyList();

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 3)
	public final List<Long> evtids;

	public AckSnsEvtRequest(MobRequestBase baseinfo, Long uid, List<Long> evtids) {
		super();
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.evtids = immutableCopyOf(evtids);
	}

	private AckSnsEvtRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.evtids);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AckSnsEvtRequest))
			return false;
		AckSnsEvtRequest o = (AckSnsEvtRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(evtids, o.evtids);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// Unlike the other fields, a null evtids contributes 1 instead of 0. Example: baseinfo
			// null, uid 7 and evtids null give 0, then 0*37+7=7, then 7*37+1=260.
			result = result * 37 + (evtids != null ? evtids.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AckSnsEvtRequest> {

		public MobRequestBase baseinfo;

		public Long uid;

		public List<Long> evtids;

		public Builder() {
		}

		public Builder(AckSnsEvtRequest message) {
			super(message);
			// A null source returns early and leaves every field null, giving an empty builder.
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.evtids = copyOf(message.evtids);
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder evtids(List<Long> evtids) {
			this.evtids = checkForNulls(evtids);
			return this;
		}

		@Override
		public AckSnsEvtRequest build() {
			checkRequiredFields();
			return new AckSnsEvtRequest(this);
		}
	}
}
