/*
 * Represents a reply with a required ret (tag 1) and two optional strings, version and notify
 * (tags 2 and 3). The nested Builder copies an existing message or takes values field by field.
 * Its build() checks required fields and then passes all three values to the public constructor
 * through the private one. equals compares the three fields in order, and hashCode folds them with
 * factor 37 and caches the result.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetGoldNotifyResponse extends Message {

	private static final long serialVersionUID = 0L;
	
	public static final Integer DEFAULT_RET = 0;
	/**
	 * Neither constructor applies these defaults, so a string that is never set stays null rather
	 * than empty.
	 */
	public static final String DEFAULT_VERSION = "";
	public static final String DEFAULT_NOTIFY = "";
	
	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public final Integer ret;
	
	@ProtoField(tag = 2, type = Datatype.STRING)
	public final String version;
	
	@ProtoField(tag = 3, type = Datatype.STRING)
	public final String notify;
	
	public GetGoldNotifyResponse(Integer ret, String version, String notify) {
		this.ret = ret;
		this.version = version;
		this.notify = notify;
	}
	
	private GetGoldNotifyResponse(Builder builder) {
		// The field constructor runs before setBuilder, so the builder is handed to the base class
		// only after every field is assigned.
		this(builder.ret, builder.version, builder.notify);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof GetGoldNotifyResponse)) return false;
		GetGoldNotifyResponse o = (GetGoldNotifyResponse) other;
		return equals(ret, o.ret) && equals(version, o.version) && equals(notify, o.notify);
	}
	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (version != null ? version.hashCode() : 0);
			// Example: ret 0 with version "" and notify "" gives 0, because an empty string hashes
			// to 0. A 0 is indistinguishable from the not-yet-computed marker, so this value is
			// recomputed on every call.
			result = result * 37 + (notify != null ? notify.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder
	  extends Message.Builder<GetGoldNotifyResponse> {

		public Integer ret;
		public String version;
		public String notify;
		
		public Builder(){ }
		
		public Builder(GetGoldNotifyResponse message){
			super(message);
			if (message == null) return;
			this.ret = message.ret;
			this.version = message.version;
			this.notify = message.notify;
		}
		
		public Builder ret(Integer ret){
			this.ret = ret;
			return this;
		}
		
		public Builder version(String version){
			this.version = version;
			return this;
		}
		
		public Builder notify(String notify){
			this.notify = notify;
			return this;
		}
		
		@Override
		public GetGoldNotifyResponse build() {
			checkRequiredFields();
			return new GetGoldNotifyResponse(this);
		}
		
	}
	
}
