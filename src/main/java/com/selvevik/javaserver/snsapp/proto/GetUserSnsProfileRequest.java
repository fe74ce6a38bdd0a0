/*
 * Carries a request naming the asking user and the target user, with optional client base info, as
 * an immutable Wire message. A Builder collects the three values, build() insists on uid and
 * targetuid, and equals and hashCode work over baseinfo, uid and targetuid in that order.
 */
package com.selvevik.javaserver.snsapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetUserSnsProfileRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_TARGETUID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * UINT64 is held in a signed Long, so ids above Long.MAX_VALUE read as negative; for example
	 * 2^64-1 reads as -1.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long targetuid;

	public GetUserSnsProfileRequest(MobRequestBase baseinfo, Long uid, Long targetuid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.targetuid = targetuid;
	}

	private GetUserSnsProfileRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.targetuid);
		// setBuilder must follow this(...), since Java allows the delegating call only as the
		// first statement.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUserSnsProfileRequest))
			return false;
		GetUserSnsProfileRequest o = (GetUserSnsProfileRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(targetuid, o.targetuid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// A null field adds 0 here. Example: baseinfo null, uid 1 and targetuid 2 give 0, then
			// 0*37+1 = 1, then 1*37+2 = 39.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (targetuid != null ? targetuid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUserSnsProfileRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long targetuid;

		public Builder() {
		}

		public Builder(GetUserSnsProfileRequest message) {
			super(message);
			// After the base constructor, a null message leaves every builder field unset.
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.targetuid = message.targetuid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder targetuid(Long targetuid) {
			this.targetuid = targetuid;
			return this;
		}

		@Override
		public GetUserSnsProfileRequest build() {
			// Fails unless both uid and targetuid are set; baseinfo may stay null.
			checkRequiredFields();
			return new GetUserSnsProfileRequest(this);
		}
	}
}
