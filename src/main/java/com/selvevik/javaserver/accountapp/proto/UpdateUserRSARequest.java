/*
 * Immutable Wire protobuf message pairing an optional request header and a required user id with a
 * required nested UserRSAPB message, assembled directly or through the nested Builder. build()
 * refuses a builder missing uid or userRSAPB, then the package constructor copies the fields and
 * passes the builder to the base class. Equality and the cached hash both delegate to each field,
 * so the nested message's own equals and hashCode decide the result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateUserRSARequest extends Message {
	
	private static final long serialVersionUID = 0L;
	
	public static final Long DEFAULT_UID = Long.valueOf(0L);
	
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	
	/**
	 * Wire maps uint64 to Long, so ids above Long.MAX_VALUE read back as negative numbers.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;
	
	@ProtoField(label = Message.Label.REQUIRED, tag = 3)
	public final UserRSAPB userRSAPB;
	
	public UpdateUserRSARequest(MobRequestBase baseinfo, Long uid, UserRSAPB userRSAPB) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.userRSAPB = userRSAPB;
	}
	
	UpdateUserRSARequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.userRSAPB);
		setBuilder(builder);
	}
	
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(!(obj instanceof UpdateUserRSARequest)) {
			return false;
		} else {
			UpdateUserRSARequest other = (UpdateUserRSARequest) obj;
			return equals(this.baseinfo, other.baseinfo) && equals(this.uid, other.uid) && equals(this.userRSAPB, other.userRSAPB);
		}
	}
	
	public int hashCode() {
		int result = this.hashCode;
		if(result == 0) {
			result = this.baseinfo != null ? this.baseinfo.hashCode() : 0;
			result = result * 37 + (this.uid != null ? this.uid.hashCode() : 0);
			// Example: null baseinfo, uid 1 and a userRSAPB hashing to h give 1*37+h, that is
			// 37+h.
			result = result * 37 + (this.userRSAPB != null ? this.userRSAPB.hashCode() : 0);
			this.hashCode = result;
		}
		
		return result;
	}

	public static final class Builder extends Message.Builder<UpdateUserRSARequest> {
	
		public MobRequestBase baseinfo;
		public Long uid;
		public UserRSAPB userRSAPB;
	
		public Builder() {
		}
	
		public Builder(UpdateUserRSARequest message) {
			super(message);
			if(message != null) {
				this.baseinfo = message.baseinfo;
				this.uid = message.uid;
				this.userRSAPB = message.userRSAPB;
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
	
		public Builder userRSAPB(UserRSAPB userRSAPB) {
			this.userRSAPB = userRSAPB;
			return this;
		}
	
		public UpdateUserRSARequest build() {
			checkRequiredFields();
			return new UpdateUserRSARequest(this);
		}
	
	}
}
