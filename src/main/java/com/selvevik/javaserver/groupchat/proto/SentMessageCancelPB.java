/*
 * Immutable Wire protobuf record of a cancelled sent message, holding three required uint64 ids:
 * the canceller's uid, the original sender's uid and the sent message's id. Unlike the request
 * messages it has no MobRequestBase header, and all three ids must be set before build() succeeds.
 * equals compares all three ids, and hashCode combines them in declaration order and caches the
 * result.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SentMessageCancelPB extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_CANCEL_UID = 0L;
	public static final Long DEFAULT_SENT_UID = 0L;
	public static final Long DEFAULT_SENT_MSGID = 0L;

	/**
	 * cancel_uid and sent_uid are separate fields, and nothing in this class requires them to be
	 * equal.
	 */
	@ProtoField(type = Datatype.UINT64, tag = 1, label = Label.REQUIRED)
	public final Long cancel_uid;

	@ProtoField(type = Datatype.UINT64, tag = 2, label = Label.REQUIRED)
	public final Long sent_uid;

	@ProtoField(type = Datatype.UINT64, tag = 3, label = Label.REQUIRED)
	public final Long sent_msgid;

	public SentMessageCancelPB(Long cancel_uid, Long sent_uid, Long sent_msgid) {
		this.cancel_uid = cancel_uid;
		this.sent_uid = sent_uid;
		this.sent_msgid = sent_msgid;
	}

	private SentMessageCancelPB(Builder builder) {
		this(builder.cancel_uid, builder.sent_uid, builder.sent_msgid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof SentMessageCancelPB))
			return false;
		SentMessageCancelPB o = (SentMessageCancelPB) other;
		return equals(cancel_uid, o.cancel_uid) && equals(sent_uid, o.sent_uid) && equals(sent_msgid, o.sent_msgid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// For small ids Long.hashCode equals the value itself, so ids 1, 2 and 3 give
			// (1*37+2)*37+3 = 1446.
			result = cancel_uid != null ? cancel_uid.hashCode() : 0;
			result = result * 37 + (sent_uid != null ? sent_uid.hashCode() : 0);
			result = result * 37 + (sent_msgid != null ? sent_msgid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<SentMessageCancelPB> {

		public Long cancel_uid;
		public Long sent_uid;
		public Long sent_msgid;

		public Builder() {
		}

		public Builder(SentMessageCancelPB message) {
			super(message);
			if (message == null)
				return;
			// Only the three ids are carried over; a null message returns before this point and
			// leaves them unset.
			this.cancel_uid = message.cancel_uid;
			this.sent_uid = message.sent_uid;
			this.sent_msgid = message.sent_msgid;
		}

		public Builder cancel_uid(Long cancel_uid) {
			this.cancel_uid = cancel_uid;
			return this;
		}

		public Builder sent_uid(Long sent_uid) {
			this.sent_uid = sent_uid;
			return this;
		}

		public Builder sent_msgid(Long sent_msgid) {
			this.sent_msgid = sent_msgid;
			return this;
		}

		@Override
		public SentMessageCancelPB build() {
			// Throws if any of the three ids is null, since all of them are REQUIRED.
			checkRequiredFields();
			return new SentMessageCancelPB(this);
		}
	}
}
