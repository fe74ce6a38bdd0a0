/*
 * Immutable Wire protobuf message with an optional nested MobRequestBase, two required unsigned
 * 64-bit ids (uid and targetUid) and an optional isSubscribe flag. The nested Builder checks the
 * required ids in build() and then delegates through a private constructor to the public one.
 * There are no repeated fields, so both paths store every value as given. equals compares all four
 * fields, and hashCode caches their combination in the inherited hashCode field.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.BOOL;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class GetLastSeenTimeAndSubsribeRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_TARGETUID = 0L;
	/**
	 * None of these defaults is applied here; an unset isSubscribe stays null rather than false,
	 * so readers must put in DEFAULT_ISSUBSCRIBE themselves.
	 */
	public static final Boolean DEFAULT_ISSUBSCRIBE = false;

	/**
	 * baseinfo MobRequestBase
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * 请求者的uid unsigned int64
	 */
	@ProtoField(tag = 2, type = UINT64, label = REQUIRED)
	public final Long uid;

	/**
	 * 被请求者的uid unsigned int64 required
	 */
	@ProtoField(tag = 3, type = UINT64, label = REQUIRED)
	public final Long targetUid;

	/**
	 * isSubscribe default false bool
	 */
	@ProtoField(tag = 4, type = BOOL)
	public final Boolean isSubscribe;

	/**
	 * This constructor does no required-field check, so uid or targetUid can be null. Both are
	 * UINT64 held in a signed Long, so values above Long.MAX_VALUE read as negative.
	 */
	public GetLastSeenTimeAndSubsribeRequest(MobRequestBase baseinfo,
			Long uid, Long targetUid, Boolean isSubscribe) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.targetUid = targetUid;
		this.isSubscribe = isSubscribe;
	}

	private GetLastSeenTimeAndSubsribeRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.targetUid,
				builder.isSubscribe);
		// setBuilder runs after the delegating this(...) call, which Java requires to come first.
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetLastSeenTimeAndSubsribeRequest))
			return false;
		GetLastSeenTimeAndSubsribeRequest o = (GetLastSeenTimeAndSubsribeRequest) other;
		// All four fields must match; baseinfo is compared through its own equals.
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(targetUid, o.targetUid)
				&& equals(isSubscribe, o.isSubscribe);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		// 0 means not yet computed; a message with every field null hashes to 0 and is therefore
		// recomputed on each call.
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (targetUid != null ? targetUid.hashCode() : 0);
			result = result * 37 + (isSubscribe != null ? isSubscribe.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetLastSeenTimeAndSubsribeRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long targetUid;
		public Boolean isSubscribe;

		public Builder() {
		}

		/**
		 * A null message gives an empty builder; otherwise all four references are taken over, and
		 * baseinfo is shared with the source message rather than copied.
		 */
		public Builder(GetLastSeenTimeAndSubsribeRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.targetUid = message.targetUid;
			this.isSubscribe = message.isSubscribe;
		}

		/**
		 * baseinfo MobRequestBase
		 */
		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		/**
		 * 请求者的uid unsigned int64
		 */
		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		/**
		 * 被请求者的uid unsigned int64 required
		 */
		public Builder targetUid(Long targetUid) {
			this.targetUid = targetUid;
			return this;
		}

		/**
		 * isSubscribe default false bool
		 */
		public Builder isSubscribe(Boolean isSubscribe) {
			this.isSubscribe = isSubscribe;
			return this;
		}

		@Override
		public GetLastSeenTimeAndSubsribeRequest build() {
			// The check covers the REQUIRED fields uid and targetUid; baseinfo and isSubscribe may
			// be left null.
			checkRequiredFields();
			return new GetLastSeenTimeAndSubsribeRequest(this);
		}
	}
}
