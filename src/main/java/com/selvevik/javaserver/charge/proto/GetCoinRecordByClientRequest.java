/*
 * Request message for coin records, made of an optional MobRequestBase header, a required uid and
 * an optional extra_info, laid out by ProtoField tags 1 to 3 for the Wire library. Values go in
 * through the Builder, whose build() stops on a null uid, or through the public constructor, which
 * stores whatever it is given.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetCoinRecordByClientRequest extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Fallbacks for readers; nothing here applies them, so an unset extra_info stays null.
	 */
	public static final Long DEFAULT_UID = Long.valueOf(0L);
	public static final Long DEFAULT_EXTRA_INFO = Long.valueOf(0L);

	/**
	 * No datatype is given, so the field is encoded as the message type it is declared with.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Label.REQUIRED, tag = 2, type = Datatype.UINT64)
	public final Long uid;

	@ProtoField(tag = 3, type = Datatype.UINT64)
	public final Long extra_info;

	public GetCoinRecordByClientRequest(MobRequestBase baseinfo, Long uid,
			Long extra_info)
	{
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.extra_info = extra_info;
	}

	private GetCoinRecordByClientRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.extra_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetCoinRecordByClientRequest))
			return false;
		GetCoinRecordByClientRequest o = (GetCoinRecordByClientRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid)
				&& equals(extra_info, o.extra_info);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: null baseinfo, uid 7 and null extra_info give 0, then 0*37+7 = 7, then
			// 7*37+0 = 259.
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37
					+ (extra_info != null ? extra_info.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<GetCoinRecordByClientRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public Long extra_info;

		public Builder() {
		}

		public Builder(GetCoinRecordByClientRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.extra_info = message.extra_info;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder extra_info(Long extra_info) {
			this.extra_info = extra_info;
			return this;
		}

		@Override
		public GetCoinRecordByClientRequest build() {
			checkRequiredFields();
			return new GetCoinRecordByClientRequest(this);
		}

	}

}
