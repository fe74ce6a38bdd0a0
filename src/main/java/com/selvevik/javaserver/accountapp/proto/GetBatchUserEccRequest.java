/*
 * A Wire protobuf message with an optional request base at tag 1, a required uint64 uid at tag 2
 * and a repeated uint64 list touids at tag 3. Only uid is checked by build, because a repeated
 * field is never required, so an empty or absent touids list is allowed.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for the ECC public keys of the users in touids.
 */
public final class GetBatchUserEccRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final List<Long> DEFAULT_TOUIDS = Collections.emptyList();

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 3)
	public final List<Long> touids;

	public GetBatchUserEccRequest(MobRequestBase baseinfo, Long uid, List<Long> touids) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.touids = immutableCopyOf(touids);
	}

	private GetBatchUserEccRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.touids);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetBatchUserEccRequest))
			return false;
		GetBatchUserEccRequest o = (GetBatchUserEccRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(touids, o.touids);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// A null list hashes as 1, not 0 as the other fields do. For baseinfo null, uid 2 and
			// touids [3] the list hash is 31+3 = 34 and the result is 2*37+34 = 108.
			result = result * 37 + (touids != null ? touids.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetBatchUserEccRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public List<Long> touids;

		public Builder() {
		}

		public Builder(GetBatchUserEccRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.touids = copyOf(message.touids);
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder touids(List<Long> touids) {
			// checkForNulls rejects a list that holds a null element, so every id in touids is a
			// real value.
			this.touids = checkForNulls(touids);
			return this;
		}

		@Override
		public GetBatchUserEccRequest build() {
			// Fails only when uid is null.
			checkRequiredFields();
			return new GetBatchUserEccRequest(this);
		}
	}
}
