/*
 * Carries a request with an optional MobRequestBase baseinfo and a required unsigned 64-bit uid,
 * on protobuf tags 1 and 2. The nested Builder collects the two values and checks required fields
 * in build() before handing them to the private constructor. equals and the cached hash cover both
 * fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetHomeAdInfoRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	
	@ProtoField(tag = 1, type = Datatype.MESSAGE)
	public final MobRequestBase baseinfo;
	
	/**
	 * The signed Long holds a UINT64, so values above Long.MAX_VALUE appear negative on the Java
	 * side.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
	public final Long uid;
	
	public GetHomeAdInfoRequest(MobRequestBase baseinfo, Long uid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
	}
	
	private GetHomeAdInfoRequest(Builder builder) {
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetHomeAdInfoRequest)) return false;
		GetHomeAdInfoRequest o = (GetHomeAdInfoRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetHomeAdInfoRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		
		public Builder(){}
		
		public Builder(GetHomeAdInfoRequest message){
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
		public GetHomeAdInfoRequest build() {
			// Only uid is REQUIRED, so a builder with just uid set passes this check while
			// baseinfo stays null.
			checkRequiredFields();
			return new GetHomeAdInfoRequest(this);
		}
	}
	
}
