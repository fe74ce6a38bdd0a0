/*
 * Carries the reply to a phone call log upload as an immutable Wire protobuf message, with a
 * required int32 result code and an optional uint64 phone number. Instances come either from the
 * public constructor or from Builder. Builder's build() validates the required field first and
 * then hands itself to the private constructor.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UploadPhoneCallLogResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	/**
	 * The constructors do not apply these defaults, so a field left unset stays null in the
	 * message.
	 */
	public static final Long DEFAULT_PHONENUMBER = Long.valueOf(0);

	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT32)
	public final Integer ret;

	/**
	 * UINT64 is held in a signed Long, so values above Long.MAX_VALUE appear negative in Java.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64)
	public final Long phonenumber;

	public UploadPhoneCallLogResponse(Integer ret, Long phonenumber) {
		this.ret = ret;
		this.phonenumber = phonenumber;
	}

	private UploadPhoneCallLogResponse(Builder builder) {
		this(builder.ret, builder.phonenumber);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof UploadPhoneCallLogResponse))
			return false;
		UploadPhoneCallLogResponse o = (UploadPhoneCallLogResponse) other;
		return equals(ret, o.ret) && equals(phonenumber, o.phonenumber);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; for
		// example, ret 0 and phonenumber 5 give 0*37+5 = 5.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (phonenumber != null ? phonenumber.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<UploadPhoneCallLogResponse> {

		public Integer ret;
		public Long phonenumber;

		public Builder() {
		}

		public Builder(UploadPhoneCallLogResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.phonenumber = message.phonenumber;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder phonenumber(Long phonenumber) {
			this.phonenumber = phonenumber;
			return this;
		}

		@Override
		public UploadPhoneCallLogResponse build() {
			checkRequiredFields();
			return new UploadPhoneCallLogResponse(this);
		}
	}
}
