/*
 * An immutable Wire protobuf request carrying a required user id and a required whatsUpType,
 * together with an optional string customWhatsUpContent, an optional int32 sysWhatsUpNum and an
 * optional base-info submessage. The nested Builder collects these, and build() throws only when
 * uid or whatsUpType is null. Nothing in the class ties the optional fields to the value of
 * whatsUpType, so any combination is accepted. Equality and the cached hash cover all five fields.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateWhatsUpRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = Long.valueOf(0L);

    public static final Integer DEFAULT_WHATSUPTYPE = Integer.valueOf(0);

    public static final String DEFAULT_CUSTOMWHATSUPCONTENT = "";

    public static final Integer DEFAULT_SYSWHATSUPNUM = Integer.valueOf(0);

    @ProtoField(tag = 1)
    public final MobRequestBase baseinfo;

    @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
    public final Long uid;

    /**
     * UINT32 is held in a signed Integer, so values above Integer.MAX_VALUE read back as negative.
     */
    @ProtoField(tag = 3, type = Datatype.UINT32, label = Label.REQUIRED)
    public final Integer whatsUpType;

    /**
     * This field and sysWhatsUpNum carry no REQUIRED label, so build() lets either stay null.
     */
    @ProtoField(tag = 4, type = Datatype.STRING)
    public final String customWhatsUpContent;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public final Integer sysWhatsUpNum;

	public UpdateWhatsUpRequest(MobRequestBase baseinfo, Long uid, Integer whatsUpType, String customWhatsUpContent, Integer sysWhatsUpNum) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.whatsUpType = whatsUpType;
		this.customWhatsUpContent = customWhatsUpContent;
		this.sysWhatsUpNum = sysWhatsUpNum;
	}

	private UpdateWhatsUpRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.whatsUpType, builder.customWhatsUpContent, builder.sysWhatsUpNum);
		// This passes the builder to the Message base, so extra data it holds beyond the five
		// fields, such as unknown tags, is kept on the message.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}

		if (!(other instanceof UpdateWhatsUpRequest)) {
			return false;
		}

		UpdateWhatsUpRequest o = (UpdateWhatsUpRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(whatsUpType, o.whatsUpType) && equals(customWhatsUpContent, o.customWhatsUpContent)
				&& equals(sysWhatsUpNum, o.sysWhatsUpNum);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// The fields are folded in order with a multiplier of 37. For a null baseinfo, uid 2,
			// whatsUpType 1 and both optional fields null, the steps give 0, then 2, then
			// 2*37+1=75, then 75*37=2775, then 2775*37=102675.
			result = result * 37 + (whatsUpType != null ? whatsUpType.hashCode() : 0);
			result = result * 37 + (customWhatsUpContent != null ? customWhatsUpContent.hashCode() : 0);
			result = result * 37 + (sysWhatsUpNum != null ? sysWhatsUpNum.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateWhatsUpRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Integer whatsUpType;
		public String customWhatsUpContent;
		public Integer sysWhatsUpNum;

		public Builder() {
		}

		public Builder(UpdateWhatsUpRequest message) {
			super(message);
			// A null message leaves every builder field null, the same as the no-argument
			// constructor.
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.whatsUpType = message.whatsUpType;
			this.customWhatsUpContent = message.customWhatsUpContent;
			this.sysWhatsUpNum = message.sysWhatsUpNum;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder whatsUpType(Integer whatsUpType) {
			this.whatsUpType = whatsUpType;
			return this;
		}

		public Builder customWhatsUpContent(String customWhatsUpContent) {
			this.customWhatsUpContent = customWhatsUpContent;
			return this;
		}

		public Builder sysWhatsUpNum(Integer sysWhatsUpNum) {
			this.sysWhatsUpNum = sysWhatsUpNum;
			return this;
		}

		@Override
		public UpdateWhatsUpRequest build() {
			// The required check covers only uid and whatsUpType, and it throws if either is null.
			checkRequiredFields();
			return new UpdateWhatsUpRequest(this);
		}
	}

}
