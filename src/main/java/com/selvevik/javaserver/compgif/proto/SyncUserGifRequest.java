/*
 * Asks for a user's GIFs as a Wire protobuf message holding request base info and the required
 * user id. The Builder collects both values, build() checks uid, and the private constructor
 * copies the values and the builder's unknown fields into the immutable message.
 */
package com.selvevik.javaserver.compgif.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * 拉取用户的gif
 */
public final class SyncUserGifRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * uid is a uint64 held in Long. An unset uid stays null rather than taking this default.
	 */
	public static final Long DEFAULT_UID = 0L;

	/**
	 * 请求的基础信息
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * 用户的id
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.UINT64)
	public final Long uid;

	public SyncUserGifRequest(MobRequestBase baseinfo, Long uid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
	}

	private SyncUserGifRequest(Builder builder) {
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof SyncUserGifRequest)) {
			return false;
		}
		SyncUserGifRequest o = (SyncUserGifRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: no baseinfo and uid 7 gives 0 * 37 + 7 = 7.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<SyncUserGifRequest> {

		public MobRequestBase baseinfo;
		public Long uid;

		public Builder() {
		}

		/**
		 * A null message leaves both fields null.
		 */
		public Builder(SyncUserGifRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		@Override
		public SyncUserGifRequest build() {
			// Throws when uid is null. baseinfo may be omitted.
			checkRequiredFields();
			return new SyncUserGifRequest(this);
		}
	}
}
