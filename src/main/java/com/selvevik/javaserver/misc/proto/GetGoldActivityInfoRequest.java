/*
 * Carries a request with an optional MobRequestBase baseinfo and a required unsigned 64-bit uid,
 * on protobuf tags 1 and 2. The nested Builder collects both values, copies them from an existing
 * message when given one, and build() validates required fields before creating the immutable
 * instance. equals and the cached hashCode use both fields in declaration order.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetGoldActivityInfoRequest extends Message{

	private static final long serialVersionUID = 0L;
	
	public static final Long DEFAULT_UID = 0L;
	
	@ProtoField(tag = 1, type = Datatype.MESSAGE)
	public final MobRequestBase baseinfo;
	
	/**
	 * Being UINT64 in a signed Long, a uid above Long.MAX_VALUE appears negative in Java.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long uid;

	public GetGoldActivityInfoRequest(MobRequestBase baseinfo, Long uid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
	}
	
	private GetGoldActivityInfoRequest(Builder builder) {
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetGoldActivityInfoRequest)) return false;
		GetGoldActivityInfoRequest o = (GetGoldActivityInfoRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// With baseinfo null and uid 7, the result is 0*37+7 = 7. A computed 0 is never kept,
			// so that case is recomputed each call.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetGoldActivityInfoRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		
		public Builder(){}
		
		public Builder(GetGoldActivityInfoRequest message){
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
		public GetGoldActivityInfoRequest build() {
			// Required-field validation runs first. uid is the only REQUIRED field here, and
			// baseinfo may stay null.
			checkRequiredFields();
			return new GetGoldActivityInfoRequest(this);
		}
	}
		
}
