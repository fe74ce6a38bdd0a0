/*
 * Wire request acknowledging one message, identified by partuid, msgid and msgsrvtime, together
 * with uid and an optional MobRequestBase header. The four ids are REQUIRED, so Builder.build()
 * throws unless all of them are set, while the public constructor takes nulls as given. equals and
 * hashCode cover all five fields in tag order, caching the hash.
 * AckReceivedDelOffMessageListRequest carries the same values as parallel lists for a batch.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Tells the server that the client holds the message msgid from partuid (sent at server time
 * msgsrvtime), so the server may delete its copy.
 */
public final class AckReceivedDelMessageRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_PARTUID = 0L;
	public static final Long DEFAULT_MSGID = 0L;
	public static final Long DEFAULT_MSGSRVTIME = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long partuid;

	/**
	 * UINT64 on the wire is read into a signed Long, so values at or above 2^63 appear negative.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 4)
	public final Long msgid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 5)
	public final Long msgsrvtime;

	public AckReceivedDelMessageRequest(MobRequestBase baseinfo, Long uid, Long partuid, Long msgid,
			Long msgsrvtime) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.partuid = partuid;
		this.msgid = msgid;
		this.msgsrvtime = msgsrvtime;
	}

	private AckReceivedDelMessageRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.partuid, builder.msgid, builder.msgsrvtime);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AckReceivedDelMessageRequest))
			return false;
		AckReceivedDelMessageRequest o = (AckReceivedDelMessageRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(partuid, o.partuid)
				&& equals(msgid, o.msgid) && equals(msgsrvtime, o.msgsrvtime);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// With baseinfo null and uid 1, partuid 2, msgid 3 and msgsrvtime 4, the steps give 1,
			// then 39, then 1446, then 1446*37+4=53506.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (partuid != null ? partuid.hashCode() : 0);
			result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
			result = result * 37 + (msgsrvtime != null ? msgsrvtime.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AckReceivedDelMessageRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long partuid;
		public Long msgid;
		public Long msgsrvtime;

		public Builder() {
		}

		/**
		 * Copies every field, so one value, such as msgid, can be replaced for the next
		 * acknowledgement while the rest stays.
		 */
		public Builder(AckReceivedDelMessageRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.partuid = message.partuid;
			this.msgid = message.msgid;
			this.msgsrvtime = message.msgsrvtime;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder partuid(Long partuid) {
			this.partuid = partuid;
			return this;
		}

		public Builder msgid(Long msgid) {
			this.msgid = msgid;
			return this;
		}

		public Builder msgsrvtime(Long msgsrvtime) {
			this.msgsrvtime = msgsrvtime;
			return this;
		}

		@Override
		public AckReceivedDelMessageRequest build() {
			// At this point only baseinfo may still be null.
			checkRequiredFields();
			return new AckReceivedDelMessageRequest(this);
		}
	}
}
