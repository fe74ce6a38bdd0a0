/*
 * Wire request message carrying an optional MobRequestBase header, a required UINT64 uid and a
 * repeated UINT64 friendUids list. Callers fill Builder through its chained setters and call
 * build(), which runs the required-field check before the private constructor hands the values to
 * the public one. The public constructor does not call that check. equals and hashCode cover all
 * three fields, and the hash is cached after its first non-zero result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for the profiles of the accounts in friendUids.
 */
public final class GetSimpleBabaAccountListRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final List<Long> DEFAULT_FRIENDUIDS = Collections.emptyList();

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * UINT64 is held in a signed Long, so a wire value at or above 2^63 reads as negative in Java.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	@ProtoField(label = Message.Label.REPEATED, type = Message.Datatype.UINT64, tag = 3)
	public final List<Long> friendUids;

	public GetSimpleBabaAccountListRequest(MobRequestBase baseinfo, Long uid,
			List<Long> friendUids) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.friendUids = immutableCopyOf(friendUids);
	}

	private GetSimpleBabaAccountListRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.friendUids);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetSimpleBabaAccountListRequest))
			return false;
		GetSimpleBabaAccountListRequest o = (GetSimpleBabaAccountListRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(friendUids, o.friendUids);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// Zero marks the cache as empty, so a message whose hash works out to 0 is recomputed on
		// every call.
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// Example: with no baseinfo and uid 7 the running value is 0*37+7 = 7. An empty or
			// null friendUids then adds 1, giving 7*37+1 = 260.
			result = result * 37 + (friendUids != null ? friendUids.hashCode() : 1);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetSimpleBabaAccountListRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public List<Long> friendUids;

		public Builder() {
		}

		public Builder(GetSimpleBabaAccountListRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.friendUids = copyOf(message.friendUids);
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder friendUids(List<Long> friendUids) {
			this.friendUids = checkForNulls(friendUids);
			return this;
		}

		@Override
		public GetSimpleBabaAccountListRequest build() {
			checkRequiredFields();
			return new GetSimpleBabaAccountListRequest(this);
		}
	}
}
