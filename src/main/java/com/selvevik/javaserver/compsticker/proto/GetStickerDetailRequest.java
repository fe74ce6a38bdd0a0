/*
 * Wire request message with an optional MobRequestBase header, a required UINT64 uid and a
 * required UINT64 sid. Builder fills the three fields through chained setters, and build() runs
 * the required-field check before the private constructor delegates to the public one. equals
 * compares all three fields, and hashCode folds them in order with multiplier 37, caching a
 * non-zero result in the inherited field.
 */
package com.selvevik.javaserver.compsticker.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks for one sticker set by sid.
 */
public final class GetStickerDetailRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final Long DEFAULT_SID = 0L;

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * Both uid and sid are REQUIRED, so build() needs both; a sid at or above 2^63 shows as a
	 * negative Long.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 3)
	public final Long sid;

	public GetStickerDetailRequest(MobRequestBase baseinfo, Long uid, Long sid) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.sid = sid;
	}

	private GetStickerDetailRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.sid);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetStickerDetailRequest))
			return false;
		GetStickerDetailRequest o = (GetStickerDetailRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(sid, o.sid);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// With no baseinfo, uid 1 and sid 10 the hash is (0*37+1)*37+10 = 47.
			result = result * 37 + (sid != null ? sid.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetStickerDetailRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long sid;

		public Builder() {
		}

		public Builder(GetStickerDetailRequest message) {
			super(message);
			// A null message ends the copy after super(message), so every builder field stays
			// null.
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.sid = message.sid;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder sid(Long sid) {
			this.sid = sid;
			return this;
		}

		@Override
		public GetStickerDetailRequest build() {
			checkRequiredFields();
			return new GetStickerDetailRequest(this);
		}
	}
}
