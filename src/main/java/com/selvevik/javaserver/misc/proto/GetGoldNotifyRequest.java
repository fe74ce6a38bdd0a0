/*
 * Carries a request with an optional MobRequestBase baseinfo (tag 1) and a required unsigned
 * 64-bit uid (tag 2). The nested Builder gathers the values, and its build() checks required
 * fields before delegating to the field constructor. equals and the cached hash are computed from
 * both fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetGoldNotifyRequest extends Message{

	private static final long serialVersionUID = 0L;
	
	/**
	 * The constructor does not substitute this value, so an unset uid stays null in both the
	 * builder and the message.
	 */
	public static final Long DEFAULT_UID = 0L;
	
	@ProtoField(tag = 1, type = Datatype.MESSAGE)
	public final MobRequestBase baseinfo;
	
	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long uid;
	
	public GetGoldNotifyRequest(MobRequestBase baseinfo, Long uid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
	}
	
	private GetGoldNotifyRequest(Builder builder) {
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetGoldNotifyRequest)) return false;
		GetGoldNotifyRequest o = (GetGoldNotifyRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// Example: baseinfo null and uid 3 yield 0*37+3 = 3, which is stored in hashCode for
			// later calls.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetGoldNotifyRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		
		public Builder(){}
		
		public Builder(GetGoldNotifyRequest message){
			super(message);
			if (message == null) return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
		}
		
		public Builder baseinfo(MobRequestBase baseinfo){
			this.baseinfo = baseinfo;
			return this;
		}
		
		public Builder uid(Long uid){
			this.uid = uid;
			return this;
		}
		
		@Override
		public GetGoldNotifyRequest build() {
			checkRequiredFields();
			return new GetGoldNotifyRequest(this);
		}
	}
		
}
