/*
 * Carries a request with an optional MobRequestBase baseinfo (tag 1) and a required unsigned
 * 64-bit uid (tag 2). Instances are made directly or through the nested Builder, whose build()
 * checks required fields and then passes the builder's values to the field constructor. Equality
 * and the cached hash cover both fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetGameCenterJointAdInfoRequest extends Message{

	private static final long serialVersionUID = 0L;
	
	public static final Long DEFAULT_UID = 0L;
	
	@ProtoField(tag = 1, type = Datatype.MESSAGE)
	public final MobRequestBase baseinfo;
	
	/**
	 * UINT64 is held in a signed Long, so uid values above Long.MAX_VALUE read as negative in
	 * Java.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long uid;

	public GetGameCenterJointAdInfoRequest(MobRequestBase baseinfo, Long uid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
	}
	
	private GetGameCenterJointAdInfoRequest(Builder builder) {
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetGameCenterJointAdInfoRequest)) return false;
		GetGameCenterJointAdInfoRequest o = (GetGameCenterJointAdInfoRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// Example: baseinfo null and uid 5 give 0*37+5 = 5, which is then cached. A result of
			// 0 is recomputed on every call, because 0 also marks a hash that was never computed.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetGameCenterJointAdInfoRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		
		public Builder(){}
		
		public Builder(GetGameCenterJointAdInfoRequest message){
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
		public GetGameCenterJointAdInfoRequest build() {
			checkRequiredFields();
			return new GetGameCenterJointAdInfoRequest(this);
		}
	}
		
}
