/*
 * Wire request message with an optional header and two required UINT64 ids, the requester uid and
 * the target touid. Builder's chained setters fill the fields, and build() runs the required-field
 * check before the private constructor. The resulting message's fields are final and cannot be
 * reassigned. equals and hashCode use baseinfo, uid and touid in that order.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for touid's ECC public key.
 */
public final class GetUserEccRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_TOUID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * uid and touid are separate fields, so swapping their values gives a message that is not
	 * equal to the first.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long touid;

	public GetUserEccRequest(MobRequestBase baseinfo, Long uid, Long touid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.touid = touid;
	}

	private GetUserEccRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.touid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUserEccRequest))
			return false;
		GetUserEccRequest o = (GetUserEccRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(touid, o.touid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// Field order changes the hash. With no baseinfo, uid 1 and touid 2 give 1*37+2 = 39,
			// while uid 2 and touid 1 give 2*37+1 = 75.
			result = result * 37 + (touid != null ? touid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserEccRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long touid;

		public Builder() {
		}

		public Builder(GetUserEccRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.touid = message.touid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder touid(Long touid) {
			this.touid = touid;
			return this;
		}

		@Override
		public GetUserEccRequest build() {
			// The field check runs on the builder before any message exists, so no message is
			// built here from a builder lacking uid or touid.
			checkRequiredFields();
			return new GetUserEccRequest(this);
		}
	}
}
