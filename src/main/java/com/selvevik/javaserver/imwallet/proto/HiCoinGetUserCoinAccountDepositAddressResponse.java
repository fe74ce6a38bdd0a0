/*
 * Immutable Wire reply carrying a required int32 ret and an optional deposit_address string. The
 * Builder is filled by chained setters, and build() checks ret before the private constructor
 * takes the builder's values and state. equals and hashCode compare ret first, then the address.
 */
package com.selvevik.javaserver.imwallet.proto;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REQUIRED;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HiCoinGetUserCoinAccountDepositAddressResponse extends Message {

	public static final Integer DEFAULT_RET = 0;
	public static final String DEFAULT_DEPOSIT_ADDRESS = "";
	private static final long serialVersionUID = 0L;
	@ProtoField(tag = 1, type = INT32, label = REQUIRED)
	public final Integer ret;
	/**
	 * Optional: if left unset it is null, not DEFAULT_DEPOSIT_ADDRESS, because the constructors
	 * assign their arguments as given.
	 */
	@ProtoField(tag = 2, type = STRING)
	public final String deposit_address;

	public HiCoinGetUserCoinAccountDepositAddressResponse(Integer ret, String deposit_address) {
		this.ret = ret;
		this.deposit_address = deposit_address;
	}

	private HiCoinGetUserCoinAccountDepositAddressResponse(Builder builder) {
		this(builder.ret, builder.deposit_address);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof HiCoinGetUserCoinAccountDepositAddressResponse)) {
			return false;
		}
		HiCoinGetUserCoinAccountDepositAddressResponse o = (HiCoinGetUserCoinAccountDepositAddressResponse) other;
		return equals(ret, o.ret) && equals(deposit_address, o.deposit_address);
	}

	@Override
	public int hashCode() {
		// The hash lives in the inherited hashCode field, where 0 marks it unset; e.g. ret 1 and
		// address "ab" give 1*37+3105=3142, stored once for later calls.
		int result = hashCode;
		if (result == 0) {
			result = (ret != null ? ret.hashCode() : 0);
			result = result * 37 + (deposit_address != null ? deposit_address.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<HiCoinGetUserCoinAccountDepositAddressResponse> {
		public Integer ret;
		public String deposit_address;

		public Builder() {
		}

		public Builder(HiCoinGetUserCoinAccountDepositAddressResponse message) {
			super(message);
			if (message == null)
				return;
			// The copied builder holds the same String references as the source message; Strings
			// are immutable, so any change goes through the setters only.
			this.ret = message.ret;
			this.deposit_address = message.deposit_address;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder deposit_address(String deposit_address) {
			this.deposit_address = deposit_address;
			return this;
		}

		@Override
		public HiCoinGetUserCoinAccountDepositAddressResponse build() {
			checkRequiredFields();
			return new HiCoinGetUserCoinAccountDepositAddressResponse(this);
		}
	}

}
