/*
 * Immutable Wire reply pairing a required status ret with one optional nested UserLocationPB,
 * built through its Builder. equals and hashCode cover both fields, and the hash is cached after
 * the first call.
 */
package com.selvevik.javaserver.location.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetAddressResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = 0;

	@ProtoField(label = Message.Label.REQUIRED, type = Message.Datatype.INT32, tag = 1)
	public final Integer ret;

	/**
	 * A nested message with no label, so it is optional; its own equals and hashCode decide the
	 * comparison and hash below.
	 */
	@ProtoField(tag = 2)
	public final UserLocationPB location;

	public GetAddressResponse(Integer ret, UserLocationPB location) {
		this.ret = ret;
		this.location = location;
	}

	private GetAddressResponse(Builder builder) {
		this(builder.ret, builder.location);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetAddressResponse))
			return false;
		GetAddressResponse o = (GetAddressResponse) other;
		return equals(ret, o.ret) && equals(location, o.location);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Example: ret = 1 with no location gives 1 * 37 + 0 = 37.
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (location != null ? location.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<GetAddressResponse> {

		public Integer ret;
		public UserLocationPB location;

		public Builder() {
		}

		public Builder(GetAddressResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.location = message.location;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder location(UserLocationPB location) {
			this.location = location;
			return this;
		}

		@Override
		public GetAddressResponse build() {
			// Only ret is checked, so a reply with no location still builds.
			checkRequiredFields();
			return new GetAddressResponse(this);
		}
	}
}
