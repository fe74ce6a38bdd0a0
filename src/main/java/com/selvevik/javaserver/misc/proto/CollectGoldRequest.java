/*
 * Carries a uid and a gold_id, both REQUIRED UINT64 held in signed Longs, plus an optional
 * baseinfo, as an immutable Wire message. The Builder stages values, and build() throws while uid
 * or gold_id is null. equals and a cached hashCode cover all three fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class CollectGoldRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_GOLD_ID = 0L;

	/**
	 * No label makes baseinfo optional, so it may be null even after build().
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;
	/**
	 * uid
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 2)
	public final Long uid;
	/**
	 * gold id
	 */
	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 3)
	public final Long gold_id;

	/**
	 * Stores the arguments as given without checking that uid or gold_id are set.
	 */
	public CollectGoldRequest(MobRequestBase baseinfo, Long uid, Long gold_id) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.gold_id = gold_id;
	}

	private CollectGoldRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.gold_id);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof CollectGoldRequest)) {
			return false;
		}
		CollectGoldRequest o = (CollectGoldRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(gold_id, o.gold_id);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			// Long.hashCode is (int)(v ^ (v >>> 32)), so small values hash to themselves. With
			// baseinfo null, uid = 1 and gold_id = 2, the result runs 0, then 1, then 1*37+2 = 39,
			// and 39 is cached.
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (gold_id != null ? gold_id.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<CollectGoldRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long gold_id;

		public Builder() {
		}

		/**
		 * A null message yields an all-null Builder; otherwise the references are copied as they
		 * are.
		 */
		public Builder(CollectGoldRequest message) {
			super(message);
			if (message == null) {
				return;
			}
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.gold_id = message.gold_id;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder gold_id(Long gold_id) {
			this.gold_id = gold_id;
			return this;
		}

		@Override
		public CollectGoldRequest build() {
			// Throws when uid or gold_id is still null; baseinfo may be absent.
			checkRequiredFields();
			return new CollectGoldRequest(this);
		}
	}
}
