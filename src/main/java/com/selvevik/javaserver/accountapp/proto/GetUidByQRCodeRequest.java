/*
 * Wire request message carrying a caller uid and a QR code string, plus an optional MobRequestBase
 * header. Builder gathers the three values through chained setters, and build() runs the
 * required-field check before the private constructor. equals compares all three fields, and
 * hashCode folds them in declaration order with multiplier 37, caching a non-zero result in the
 * inherited field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Asks whose QR code qr_code is.
 */
public final class GetUidByQRCodeRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = 0L;
	public static final String DEFAULT_QR_CODE = "";

	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.UINT64, tag = 2)
	public final Long uid;

	/**
	 * Both uid and qr_code carry the REQUIRED label, so build()'s field check covers them.
	 * baseinfo has no label and may stay null.
	 */
	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.STRING, tag = 3)
	public final String qr_code;

	public GetUidByQRCodeRequest(MobRequestBase baseinfo, Long uid, String qr_code) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.qr_code = qr_code;
	}

	private GetUidByQRCodeRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.qr_code);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetUidByQRCodeRequest))
			return false;
		GetUidByQRCodeRequest o = (GetUidByQRCodeRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(qr_code, o.qr_code);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			// A null qr_code adds 0. For example, no baseinfo, uid 2 and qr_code "a" give
			// (0*37+2)*37+97 = 171.
			result = result * 37 + (qr_code != null ? qr_code.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetUidByQRCodeRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public String qr_code;

		public Builder() {
		}

		public Builder(GetUidByQRCodeRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.qr_code = message.qr_code;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		/**
		 * The setter stores the string as given; build() does not check its content, only whether
		 * it is set.
		 */
		public Builder qr_code(String qr_code) {
			this.qr_code = qr_code;
			return this;
		}

		@Override
		public GetUidByQRCodeRequest build() {
			checkRequiredFields();
			return new GetUidByQRCodeRequest(this);
		}
	}
}
