/*
 * Immutable Wire protobuf message carrying an optional request header, a required user id and an
 * optional string key, created directly or through the nested Builder. build() rejects a builder
 * whose uid is unset, then the package constructor copies the three fields and passes the builder
 * to the base class. Equality compares all fields null-safely, and the hash is derived once and
 * cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateSoundKeyRequest extends Message {
	
	private static final long serialVersionUID = 0L;
	
	public static final Long DEFAULT_UID = Long.valueOf(0L);
	public static final String DEFAULT_SOUND_KEY = "";
	
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;
	
	@ProtoField(type = Message.Datatype.STRING, tag = 3)
	public final String sound_key;
	
	/**
	 * Stores the arguments unchecked. Only build() enforces that uid is present, and sound_key may
	 * stay null either way.
	 */
	public UpdateSoundKeyRequest(MobRequestBase baseinfo, Long uid, String sound_key) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.sound_key = sound_key;
	}
	
	UpdateSoundKeyRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.sound_key);
		setBuilder(builder);
	}
	
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(!(obj instanceof UpdateSoundKeyRequest)) {
			return false;
		} else {
			UpdateSoundKeyRequest other = (UpdateSoundKeyRequest) obj;
			return equals(this.baseinfo, other.baseinfo) && equals(this.uid, other.uid) && equals(this.sound_key, other.sound_key);
		}
	}
	
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
			result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
			// Example: null baseinfo, uid 2 and null sound_key give 0, then 2, then 2*37+0=74.
			result = result * 37 + (this.sound_key != null ? this.sound_key.hashCode() : 0);
			this.hashCode = result;
		}
		
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateSoundKeyRequest> {
	
		public MobRequestBase baseinfo;
		public Long uid;
		public String sound_key;
	
		public Builder() {
		}
	
		public Builder(UpdateSoundKeyRequest message) {
			super(message);
			if(message != null) {
				this.baseinfo = message.baseinfo;
				this.uid = message.uid;
				this.sound_key = message.sound_key;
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
	
		public Builder sound_key(String sound_key) {
			this.sound_key = sound_key;
			return this;
		}
	
		/**
		 * Only uid is required here, so a builder with just uid set builds successfully.
		 */
		public UpdateSoundKeyRequest build() {
			checkRequiredFields();
			return new UpdateSoundKeyRequest(this);
		}
	
	}
}
