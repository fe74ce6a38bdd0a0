/*
 * Holds an immutable Wire protobuf message of four required unsigned 64-bit fields, tagged 2 to 5,
 * with no field on tag 1. A nested Builder collects the values through chaining setters, and
 * build() runs checkRequiredFields before passing itself to the private constructor. equals and
 * hashCode cover all four fields.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class CancelSentP2PRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_RECV_UID = 0L;
	public static final Long DEFAULT_SENT_MSGID = 0L;
	public static final Long DEFAULT_SENT_SRVTIME = 0L;

	/**
	 * UINT64 values are held in a signed Java Long, so a wire value above Long.MAX_VALUE shows up
	 * as negative here.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long recv_uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 4)
	public final Long sent_msgid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 5)
	public final Long sent_srvtime;

	public CancelSentP2PRequest(Long uid, Long recv_uid, Long sent_msgid, Long sent_srvtime) {
		this.uid = uid;
		this.recv_uid = recv_uid;
		this.sent_msgid = sent_msgid;
		this.sent_srvtime = sent_srvtime;
	}

	private CancelSentP2PRequest(CancelSentP2PRequest.Builder builder) {
		this(builder.uid, builder.recv_uid, builder.sent_msgid, builder.sent_srvtime);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof CancelSentP2PRequest))
			return false;
		CancelSentP2PRequest o = (CancelSentP2PRequest) other;
		// The order of the chain only changes how early a mismatch ends the comparison, not the
		// result.
		return equals(uid, o.uid) && equals(recv_uid, o.recv_uid) && equals(sent_msgid, o.sent_msgid) && equals(sent_srvtime, o.sent_srvtime);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: uid 1, recv_uid 2, sent_msgid 3 and sent_srvtime 4 give 1, then 1*37+2=39,
			// then 39*37+3=1446, then 1446*37+4=53506, which is then cached.
			result = uid != null ? uid.hashCode() : 0;
			result = result * 37 + (recv_uid != null ? recv_uid.hashCode() : 0);
			result = result * 37 + (sent_msgid != null ? sent_msgid.hashCode() : 0);
			result = result * 37 + (sent_srvtime != null ? sent_srvtime.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<CancelSentP2PRequest> {

		public Long uid;

		public Long recv_uid;

		public Long sent_msgid;

		public Long sent_srvtime;

		public Builder() {
		}

		/**
		 * With a null message, super(message) still runs and all fields stay null, so build() on
		 * this builder reaches checkRequiredFields with all four values unset.
		 */
		public Builder(CancelSentP2PRequest message) {
			super(message);
			if (message == null)
				return;
			this.uid = message.uid;
			this.recv_uid = message.recv_uid;
			this.sent_msgid = message.sent_msgid;
			this.sent_srvtime = message.sent_srvtime;
		}

		public CancelSentP2PRequest.Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public CancelSentP2PRequest.Builder recv_uid(Long recv_uid) {
			this.recv_uid = recv_uid;
			return this;
		}

		public CancelSentP2PRequest.Builder sent_msgid(Long sent_msgid) {
			this.sent_msgid = sent_msgid;
			return this;
		}

		public CancelSentP2PRequest.Builder sent_srvtime(Long sent_srvtime) {
			this.sent_srvtime = sent_srvtime;
			return this;
		}

		@Override
		public CancelSentP2PRequest build() {
			// checkRequiredFields is called before the private constructor, so the builder's four
			// values are checked before any message is created.
			checkRequiredFields();
			return new CancelSentP2PRequest(this);
		}
	}
}
