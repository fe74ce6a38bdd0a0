/*
 * Immutable Wire protobuf message for a call-room request, paired with a Builder that callers fill
 * field by field before calling build(). build() runs checkRequiredFields() before the private
 * constructor copies every builder field into the final fields, so uid, to_uid and rtc_type must
 * be set or no message is made. equals and hashCode use the same nine fields in declaration order.
 * The hash is cached in the inherited hashCode field once it has been computed.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for a call room to call to_uid. rtc_type is 0 for a voice and 1 for a video call; the device
 * fields help the server pick the call's route and parameters. msgid is the call's message id.
 */
public final class GetVoipChatRoomRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Neither constructor applies the DEFAULT_ constants, so a field left unset stays null on the
	 * message rather than taking its default value.
	 */
	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_TO_UID = 0L;
	public static final Integer DEFAULT_RTC_TYPE = 0;
	public static final String DEFAULT_IMSI = "";
	public static final Boolean DEFAULT_BROADBANDNET = false;
	public static final String DEFAULT_MACHINEMODEL = "";
	public static final Integer DEFAULT_CPUCORENUM = 0;
	public static final Long DEFAULT_MSGID = 0L;

	/**
	 * baseinfo is a nested message with no label, so it is optional and may be null.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * UINT64 is carried in a signed Long, so ids above Long.MAX_VALUE appear as negative numbers
	 * in Java.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long to_uid;

	/**
	 * REQUIRED is enforced only by build(); the public constructor below accepts null here.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 4)
	public final Integer rtc_type;

	@ProtoField(type = Message.Datatype.STRING, tag = 5)
	public final String imsi;

	@ProtoField(type = Message.Datatype.BOOL, tag = 6)
	public final Boolean broadbandnet;

	@ProtoField(type = Message.Datatype.STRING, tag = 7)
	public final String machinemodel;

	@ProtoField(type = Message.Datatype.INT32, tag = 8)
	public final Integer cpucorenum;

	@ProtoField(type = Message.Datatype.UINT64, tag = 9)
	public final Long msgid;

	/**
	 * Stores the arguments as given and skips the required-field check that build() makes, so it
	 * can produce a message whose required fields are null.
	 */
	public GetVoipChatRoomRequest(MobRequestBase baseinfo, Long uid, Long to_uid, Integer rtc_type,
			String imsi, Boolean broadbandnet, String machinemodel, Integer cpucorenum,
			Long msgid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.to_uid = to_uid;
		this.rtc_type = rtc_type;
		this.imsi = imsi;
		this.broadbandnet = broadbandnet;
		this.machinemodel = machinemodel;
		this.cpucorenum = cpucorenum;
		this.msgid = msgid;
	}

	private GetVoipChatRoomRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.to_uid, builder.rtc_type, builder.imsi,
				builder.broadbandnet, builder.machinemodel, builder.cpucorenum, builder.msgid);
		// setBuilder runs after the field copy so the message also keeps any unknown fields the
		// builder holds; equals and hashCode below do not look at them.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetVoipChatRoomRequest))
			return false;
		GetVoipChatRoomRequest o = (GetVoipChatRoomRequest) other;
		// Message.equals(a, b) treats two nulls as equal, so an unset field matches only another
		// unset field, and every one of the nine fields must match.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(to_uid, o.to_uid)
				&& equals(rtc_type, o.rtc_type) && equals(imsi, o.imsi)
				&& equals(broadbandnet, o.broadbandnet) && equals(machinemodel, o.machinemodel)
				&& equals(cpucorenum, o.cpucorenum) && equals(msgid, o.msgid);
	}

	@Override
	public int hashCode() {
		// A cached 0 means not yet computed, so a message whose real hash is 0 is rehashed on each
		// call, with the same result. Each field folds in as result * 37 + its hash, with null as
		// 0, and int overflow wraps silently. With only uid = 2 set, result goes 0, then 0 * 37 +
		// 2 = 2, then 74 after to_uid.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (to_uid != null ? to_uid.hashCode() : 0);
			result = result * 37 + (rtc_type != null ? rtc_type.hashCode() : 0);
			result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
			result = result * 37 + (broadbandnet != null ? broadbandnet.hashCode() : 0);
			result = result * 37 + (machinemodel != null ? machinemodel.hashCode() : 0);
			result = result * 37 + (cpucorenum != null ? cpucorenum.hashCode() : 0);
			result = result * 37 + (msgid != null ? msgid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	/**
	 * Mutable and unsynchronized; fields can be set directly or through the chained setters, each
	 * of which returns this.
	 */
	public static final class Builder extends Message.Builder<GetVoipChatRoomRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long to_uid;
		public Integer rtc_type;
		public String imsi;
		public Boolean broadbandnet;
		public String machinemodel;
		public Integer cpucorenum;
		public Long msgid;

		public Builder() {
		}

		/**
		 * super(message) carries the unknown fields, then each field is copied by reference; a
		 * null message leaves an empty builder.
		 */
		public Builder(GetVoipChatRoomRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.to_uid = message.to_uid;
			this.rtc_type = message.rtc_type;
			this.imsi = message.imsi;
			this.broadbandnet = message.broadbandnet;
			this.machinemodel = message.machinemodel;
			this.cpucorenum = message.cpucorenum;
			this.msgid = message.msgid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder to_uid(Long to_uid) {
			this.to_uid = to_uid;
			return this;
		}

		public Builder rtc_type(Integer rtc_type) {
			this.rtc_type = rtc_type;
			return this;
		}

		public Builder imsi(String imsi) {
			this.imsi = imsi;
			return this;
		}

		public Builder broadbandnet(Boolean broadbandnet) {
			this.broadbandnet = broadbandnet;
			return this;
		}

		public Builder machinemodel(String machinemodel) {
			this.machinemodel = machinemodel;
			return this;
		}

		public Builder cpucorenum(Integer cpucorenum) {
			this.cpucorenum = cpucorenum;
			return this;
		}

		public Builder msgid(Long msgid) {
			this.msgid = msgid;
			return this;
		}

		@Override
		public GetVoipChatRoomRequest build() {
			// Throws IllegalStateException naming any REQUIRED field (uid, to_uid, rtc_type) that
			// is still null, so no message is created in that case.
			checkRequiredFields();
			return new GetVoipChatRoomRequest(this);
		}
	}
}
