/*
 * Immutable Wire protobuf message carrying an optional request header, a user id and an on/off
 * flag, built either directly or through the nested Builder. Builder setters fill public fields.
 * build() checks that the required uid and enable are set, then the package constructor copies
 * those fields and passes the builder to the base class. Equality compares all three fields, and
 * the hash is computed once and cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateInAppSoundRequest extends Message {
	
	private static final long serialVersionUID = 0L;
	
	public static final Long DEFAULT_UID = Long.valueOf(0L);
	public static final Boolean DEFAULT_ENABLE = Boolean.valueOf(false);
	
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;
	
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BOOL, tag = 3)
	public final Boolean enable;
	
	/**
	 * Assigns the arguments as given with no required-field check, so a null uid or enable can get
	 * through here, unlike through build().
	 */
	public UpdateInAppSoundRequest(MobRequestBase baseinfo, Long uid, Boolean enable) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.enable = enable;
	}
	
	UpdateInAppSoundRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.enable);
		setBuilder(builder);
	}
	
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(!(obj instanceof UpdateInAppSoundRequest)) {
			return false;
		} else {
			UpdateInAppSoundRequest other = (UpdateInAppSoundRequest) obj;
			return equals(this.baseinfo, other.baseinfo) && equals(this.uid, other.uid) && equals(this.enable, other.enable);
		}
	}
	
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
			// Example: null baseinfo, uid 7 and enable true give 0, then 0*37+7=7, then
			// 7*37+1231=1490. A hash that works out to 0 is never cached, so it is recomputed on
			// each call.
			result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
			result = result * 37 + (this.enable != null ? this.enable.hashCode() : 0);
			this.hashCode = result;
		}
		
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateInAppSoundRequest> {
	
		public MobRequestBase baseinfo;
		public Long uid;
		public Boolean enable;
	
		public Builder() {
		}
	
		public Builder(UpdateInAppSoundRequest message) {
			super(message);
			if(message != null) {
				this.baseinfo = message.baseinfo;
				this.uid = message.uid;
				this.enable = message.enable;
			}
		}
	
		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}
	
		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}
	
		public Builder enable(Boolean enable) {
			this.enable = enable;
			return this;
		}
	
		public UpdateInAppSoundRequest build() {
			checkRequiredFields();
			return new UpdateInAppSoundRequest(this);
		}
	
	}
}
