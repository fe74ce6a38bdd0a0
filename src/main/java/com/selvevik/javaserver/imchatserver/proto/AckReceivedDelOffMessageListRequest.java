/*
 * Wire request acknowledging several messages at once, with a REQUIRED uid and three repeated
 * UINT64 lists that are read in parallel by index. The Builder setters pass each list through
 * checkForNulls, and the constructor stores each list through immutableCopyOf. equals compares the
 * lists in order, element by element, and hashCode caches a hash built from uid and the three
 * lists. build() accepts lists of different lengths, so keeping entry i aligned across all three
 * is up to whoever fills them.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

/**
 * The batch form of AckReceivedDelMessageRequest: entry i of the three lists describes one message.
 */
public final class AckReceivedDelOffMessageListRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	/**
	 * These are shared empty lists from Collections.emptyList, which cannot be modified.
	 */
	public static final List<Long> DEFAULT_TOUID = Collections.emptyList();
	public static final List<Long> DEFAULT_MSGID = Collections.emptyList();
	public static final List<Long> DEFAULT_MSGSRVTIME = Collections.emptyList();

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 1)
	public final Long uid;

	/**
	 * checkRequiredFields looks only at REQUIRED fields, so empty or unset lists pass build() and
	 * only uid must be set.
	 */
	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 2)
	public final List<Long> touid;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 3)
	public final List<Long> msgid;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 4)
	public final List<Long> msgsrvtime;

	public AckReceivedDelOffMessageListRequest(Long uid, List<Long> touid, List<Long> msgid,
			List<Long> msgsrvtime) {
		this.uid = uid;
		this.touid = immutableCopyOf(touid);
		this.msgid = immutableCopyOf(msgid);
		this.msgsrvtime = immutableCopyOf(msgsrvtime);
	}

	private AckReceivedDelOffMessageListRequest(Builder builder) {
		this(builder.uid, builder.touid, builder.msgid, builder.msgsrvtime);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AckReceivedDelOffMessageListRequest))
			return false;
		AckReceivedDelOffMessageListRequest o = (AckReceivedDelOffMessageListRequest) other;
		return equals(uid, o.uid) && equals(touid, o.touid) && equals(msgid, o.msgid)
				&& equals(msgsrvtime, o.msgsrvtime);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = uid != null ? uid.hashCode() : 0;
			// A null list contributes 1 rather than 0, while a present list contributes
			// List.hashCode. For example, touid [5] gives 31 + 5 = 36, so uid 2 with touid [5] and
			// both other lists empty gives 110, then 4071, then 150628.
			result = result * 37 + (touid != null ? touid.hashCode() : 1);
			result = result * 37 + (msgid != null ? msgid.hashCode() : 1);
			result = result * 37 + (msgsrvtime != null ? msgsrvtime.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AckReceivedDelOffMessageListRequest> {

		public Long uid;
		public List<Long> touid;
		public List<Long> msgid;
		public List<Long> msgsrvtime;

		public Builder() {
		}

		public Builder(AckReceivedDelOffMessageListRequest message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.touid = copyOf(message.touid);
			this.msgid = copyOf(message.msgid);
			this.msgsrvtime = copyOf(message.msgsrvtime);
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder touid(List<Long> touid) {
			// A list holding a null element is rejected when it is set, rather than later at
			// build().
			this.touid = checkForNulls(touid);
			return this;
		}

		public Builder msgid(List<Long> msgid) {
			this.msgid = checkForNulls(msgid);
			return this;
		}

		public Builder msgsrvtime(List<Long> msgsrvtime) {
			this.msgsrvtime = checkForNulls(msgsrvtime);
			return this;
		}

		@Override
		public AckReceivedDelOffMessageListRequest build() {
			checkRequiredFields();
			return new AckReceivedDelOffMessageListRequest(this);
		}
	}
}
