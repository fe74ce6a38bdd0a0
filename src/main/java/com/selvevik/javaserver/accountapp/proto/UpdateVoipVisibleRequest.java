/*
 * Immutable Wire protobuf message carrying an optional request header, a required user id and a
 * required boolean flag, created directly or through the nested Builder. Setters on the Builder
 * return it for chaining. build() first checks that uid and onlyFriends are set, and only then
 * hands the builder to the package constructor, which copies the fields and passes the builder to
 * the base class. Equality covers all three fields, and the hash is derived once and cached in the
 * inherited hashCode field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateVoipVisibleRequest extends Message {
	
	private static final long serialVersionUID = 0L;
	
	public static final Long DEFAULT_UID = Long.valueOf(0L);
	public static final Boolean DEFAULT_ONLYFRIENDS = Boolean.valueOf(false);
	
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;
	
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.BOOL, tag = 3)
	public final Boolean onlyFriends;
	
	public UpdateVoipVisibleRequest(MobRequestBase baseinfo, Long uid, Boolean onlyFriends) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.onlyFriends = onlyFriends;
	}
	
	UpdateVoipVisibleRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.onlyFriends);
		setBuilder(builder);
	}
	
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(!(obj instanceof UpdateVoipVisibleRequest)) {
			return false;
		} else {
			UpdateVoipVisibleRequest other = (UpdateVoipVisibleRequest) obj;
			return equals(this.baseinfo, other.baseinfo) && equals(this.uid, other.uid) && equals(this.onlyFriends, other.onlyFriends);
		}
	}
	
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
			result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
			// Example: null baseinfo, uid 3 and onlyFriends false give 3, then 3*37+1237=1348.
			result = result * 37 + (this.onlyFriends != null ? this.onlyFriends.hashCode() : 0);
			this.hashCode = result;
		}
		
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateVoipVisibleRequest> {
	
		public MobRequestBase baseinfo;
		public Long uid;
		public Boolean onlyFriends;
	
		public Builder() {
		}
	
		/**
		 * A null message leaves every field null. Otherwise the three fields are copied by
		 * reference.
		 */
		public Builder(UpdateVoipVisibleRequest message) {
			super(message);
			if(message != null) {
				this.baseinfo = message.baseinfo;
				this.uid = message.uid;
				this.onlyFriends = message.onlyFriends;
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
	
		public Builder onlyFriends(Boolean onlyFriends) {
			this.onlyFriends = onlyFriends;
			return this;
		}
	
		public UpdateVoipVisibleRequest build() {
			checkRequiredFields();
			return new UpdateVoipVisibleRequest(this);
		}
	
	}
}
