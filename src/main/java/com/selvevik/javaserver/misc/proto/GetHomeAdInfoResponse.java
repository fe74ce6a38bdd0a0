/*
 * Models a reply with a required ret (tag 1), an optional integer ad_type (tag 2) and an optional
 * raw byte payload ad_info (tag 3), held as an okio ByteString. The nested Builder copies an
 * existing message or takes setters, and build() checks required fields before delegating to the
 * field constructor. equals compares the three fields in order, and hashCode folds them with
 * factor 37 and caches the result in the inherited field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

public final class GetHomeAdInfoResponse extends Message {

	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET = 0;
	public static final Integer DEFAULT_AD_TYPE = 0;
	/**
	 * These defaults are not applied by the constructors. Unset fields stay null.
	 */
	public static final ByteString DEFAULT_AD_INFO = ByteString.EMPTY;
	
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;
	
	@ProtoField(tag = 2, type = Datatype.INT32)
	public final Integer ad_type;
	
	/**
	 * Opaque bytes: this message neither parses ad_info nor ties it to ad_type, so any decoding
	 * has to happen elsewhere.
	 */
	@ProtoField(tag = 3, type = Datatype.BYTES)
	public final ByteString ad_info;

	public GetHomeAdInfoResponse(Integer ret, Integer ad_type, ByteString ad_info) {
		this.ret = ret;
		this.ad_type = ad_type;
		this.ad_info = ad_info;
	}
	
	private GetHomeAdInfoResponse(Builder builder) {
		this(builder.ret, builder.ad_type, builder.ad_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetHomeAdInfoResponse)) return false;
		GetHomeAdInfoResponse o = (GetHomeAdInfoResponse) other;
		return equals(ret, o.ret) && equals(ad_type, o.ad_type) && equals(ad_info, o.ad_info);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (ad_type != null ? ad_type.hashCode() : 0);
			// Example: ret 1, ad_type 2 and ad_info null give (1*37+2)*37+0 = 1443, which is then
			// cached.
			result = result * 37 + (ad_info != null ? ad_info.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends Message.Builder<GetHomeAdInfoResponse> {
		
		public Integer ret;
		public Integer ad_type;
		public ByteString ad_info;
		
		public Builder(){ }
		
		public Builder(GetHomeAdInfoResponse messgae){
			super(messgae);
			if (messgae == null) return;
			this.ret = messgae.ret;
			this.ad_type = messgae.ad_type;
			this.ad_info = messgae.ad_info;
		}
		
		public Builder ret(Integer ret){
			this.ret = ret;
			return this;
		}
		
		public Builder ad_type(Integer ad_type){
			this.ad_type = ad_type;
			return this;
		}
		
		public Builder ad_info(ByteString ad_info){
			this.ad_info = ad_info;
			return this;
		}
		
		@Override
		public GetHomeAdInfoResponse build() {
			checkRequiredFields();
			return new GetHomeAdInfoResponse(this);
		}
	
	}
	
}
