/*
 * Holds an immutable Wire protobuf message with a MobRequestBase header, a required unsigned
 * 64-bit uid, a required string tococonumber, and four optional fields: two signed 32-bit
 * integers, a boolean and a string. The nested Builder gathers values through chaining setters,
 * and build() runs checkRequiredFields before the private constructor copies the seven builder
 * fields into final fields. equals and hashCode cover all seven fields, and the hash is cached
 * after first use.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class DialCallRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * 消息头
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	public static final Long DEFAULT_UID = 0L;
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	public static final String DEFAULT_TOCOCONUMBER = "";
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.STRING, tag = 3)
	public final String tococonumber;

	public static final Integer DEFAULT_RTC_TYPE = 0;
	/**
	 * Unlike uid and tococonumber, this annotation has no label, so rtc_type and the three fields
	 * after it are not among the REQUIRED fields.
	 */
	@ProtoField(type = Message.Datatype.INT32, tag = 4)
	public final Integer rtc_type;

	public static final Boolean DEFAULT_BROADBANDNET = false;
	@ProtoField(type = Message.Datatype.BOOL, tag = 5)
	public final Boolean broadbandnet;

	public static final Integer DEFAULT_RESOLUTIONTYPE = 0;
	/**
	 * The tags run 5 then 7; no field in this class is declared with tag 6.
	 */
	@ProtoField(type = Message.Datatype.INT32, tag = 7)
	public final Integer resolutiontype;

	public static final String DEFAULT_MACHINEMODEL = "";
	@ProtoField(type = Message.Datatype.STRING, tag = 8)
	public final String machinemodel;
	/**
	 * Arguments are stored as given, with no list copying, since every field here is a scalar, a
	 * string or a message.
	 */
	public DialCallRequest(MobRequestBase baseinfo, Long uid, String tococonumber, Integer rtc_type, Boolean broadbandnet, Integer resolutiontype, String machinemodel) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.tococonumber = tococonumber;
		this.rtc_type = rtc_type;
		this.broadbandnet = broadbandnet;
		this.resolutiontype = resolutiontype;
		this.machinemodel = machinemodel;
	}

	private DialCallRequest(DialCallRequest.Builder builder) {
		this(builder.baseinfo, builder.uid, builder.tococonumber, builder.rtc_type, builder.broadbandnet, builder.resolutiontype, builder.machinemodel);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof DialCallRequest))
			return false;
		DialCallRequest o = (DialCallRequest) other;
		// Strings and boxed values are compared with the inherited two-argument equals, field by
		// field in declaration order, and the comparison stops at the first difference.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(tococonumber, o.tococonumber) && equals(rtc_type, o.rtc_type) && equals(broadbandnet, o.broadbandnet) && equals(resolutiontype, o.resolutiontype) && equals(machinemodel, o.machinemodel);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Every null field adds 0. Example: with only uid 2 and tococonumber "a" set, the
			// steps give 0, then 2, then 2*37+97=171, then 6327, 234099, 8661663 and 320481531,
			// which is cached.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (tococonumber != null ? tococonumber.hashCode() : 0);
			result = result * 37 + (rtc_type != null ? rtc_type.hashCode() : 0);
			result = result * 37 + (broadbandnet != null ? broadbandnet.hashCode() : 0);
			result = result * 37 + (resolutiontype != null ? resolutiontype.hashCode() : 0);
			result = result * 37 + (machinemodel != null ? machinemodel.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<DialCallRequest> {

		public MobRequestBase baseinfo;

		public Long uid;

		public String tococonumber;

		public Integer rtc_type;

		public Boolean broadbandnet;

		public Integer resolutiontype;

		public String machinemodel;

		public Builder() {
		}

		/**
		 * A null message returns right after super(message) and leaves every builder field null.
		 */
		public Builder(DialCallRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.tococonumber = message.tococonumber;
			this.rtc_type = message.rtc_type;
			this.broadbandnet = message.broadbandnet;
			this.resolutiontype = message.resolutiontype;
			this.machinemodel = message.machinemodel;
		}

		public DialCallRequest.Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public DialCallRequest.Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public DialCallRequest.Builder tococonumber(String tococonumber) {
			this.tococonumber = tococonumber;
			return this;
		}

		public DialCallRequest.Builder rtc_type(Integer rtc_type) {
			this.rtc_type = rtc_type;
			return this;
		}

		public DialCallRequest.Builder broadbandnet(Boolean broadbandnet) {
			this.broadbandnet = broadbandnet;
			return this;
		}

		public DialCallRequest.Builder resolutiontype(Integer resolutiontype) {
			this.resolutiontype = resolutiontype;
			return this;
		}

		public DialCallRequest.Builder machinemodel(String machinemodel) {
			this.machinemodel = machinemodel;
			return this;
		}

		@Override
		public DialCallRequest build() {
			// This runs before the private constructor, so the REQUIRED uid and tococonumber are
			// checked before a message exists.
			checkRequiredFields();
			return new DialCallRequest(this);
		}
	}
}
