/*
 * Wire protobuf message asking for one user's coin accounts. A caller fills a Builder, and build()
 * checks that the required uid is set before the private constructor copies the builder's fields
 * into final ones. Equality and hashing cover both fields, and the hash is cached in the Message
 * base once computed.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ListUserCoinAccountRequest extends Message {

	private static final long serialVersionUID = 0L;
	/**
	 * Fields stay null when unset; this is the value a reader can substitute for a missing uid.
	 */
	public static final Long DEFAULT_UID = 0L;

	/**
	 * 基础信息
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	/**
	 * 要查询的用户ID
	 */
	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
	public final Long uid;

	public ListUserCoinAccountRequest(MobRequestBase baseinfo, Long uid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
	}

	private ListUserCoinAccountRequest(Builder builder) {
		this(builder.baseinfo, builder.uid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ListUserCoinAccountRequest)) {
			return false;
		}
		ListUserCoinAccountRequest o = (ListUserCoinAccountRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// Example: baseinfo null and uid 7L give 0 * 37 + 7 = 7. A computed 0 is stored as the
			// "not yet computed" marker, so it is recomputed on every call.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<ListUserCoinAccountRequest> {

		public MobRequestBase baseinfo;
		public Long uid;

		public Builder() {
		}

		/**
		 * A null source yields an empty builder, and build() on it fails until uid is set.
		 */
		public Builder(ListUserCoinAccountRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
		}

		/**
		 * 基础信息
		 */
		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		/**
		 * 要查询的用户ID
		 */
		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		@Override
		public ListUserCoinAccountRequest build() {
			// Throws when the required uid is null, before any message exists.
			checkRequiredFields();
			return new ListUserCoinAccountRequest(this);
		}
	}

}
