/*
 * Requests joining through a scanned QR code, as an immutable Wire protobuf message with an
 * optional MobRequestBase header under tag 1, a required uint64 uid and a required string qrcode.
 * Builder accumulates values through chained setters, each of which returns the same builder.
 * build() validates the two required fields before the private constructor copies them in and
 * registers the builder with the Message base.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class AddUserByQRCodeRequest extends Message {

	private static final long serialVersionUID = 0L;

	public static final Long DEFAULT_UID = Long.valueOf(0);
	public static final String DEFAULT_QRCODE = "";

	/**
	 * baseinfo is optional, so a request without a header still passes build(); code that reads it
	 * must allow null.
	 */
	@ProtoField(tag = 1)
	public final MobRequestBase baseinfo;

	@ProtoField(tag = 2, label = Label.REQUIRED, type = Datatype.UINT64)
	public final Long uid;

	@ProtoField(tag = 3, label = Label.REQUIRED, type = Datatype.STRING)
	public final String qrcode;

	public AddUserByQRCodeRequest(MobRequestBase baseinfo, Long uid, String qrcode) {
		this.baseinfo = baseinfo;
		this.uid = uid;
		this.qrcode = qrcode;
	}

	private AddUserByQRCodeRequest(Builder builder) {
		this(builder.baseinfo, builder.uid, builder.qrcode);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof AddUserByQRCodeRequest))
			return false;
		AddUserByQRCodeRequest o = (AddUserByQRCodeRequest) other;
		return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(qrcode, o.qrcode);
	}

	@Override
	public int hashCode() {
		// Fields fold in declaration order with multiplier 37. For example, null baseinfo, uid 3
		// and qrcode "a" give 0, then 3, then 3*37+97 = 208, which is cached for later calls.
		int result = hashCode;
		if (result == 0) {
			result = baseinfo != null ? baseinfo.hashCode() : 0;
			result = result * 37 + (uid != null ? uid.hashCode() : 0);
			result = result * 37 + (qrcode != null ? qrcode.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<AddUserByQRCodeRequest> {

		public MobRequestBase baseinfo;
		public Long uid;
		public String qrcode;

		public Builder() {
		}

		public Builder(AddUserByQRCodeRequest message) {
			super(message);
			if (message == null)
				return;
			this.baseinfo = message.baseinfo;
			this.uid = message.uid;
			this.qrcode = message.qrcode;
		}

		public Builder baseinfo(MobRequestBase baseinfo) {
			this.baseinfo = baseinfo;
			return this;
		}

		public Builder uid(Long uid) {
			this.uid = uid;
			return this;
		}

		public Builder qrcode(String qrcode) {
			this.qrcode = qrcode;
			return this;
		}

		@Override
		public AddUserByQRCodeRequest build() {
			checkRequiredFields();
			return new AddUserByQRCodeRequest(this);
		}
	}
}
