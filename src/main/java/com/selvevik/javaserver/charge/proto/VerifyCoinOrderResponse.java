/*
 * Reply to order verification, with a required result code and an optional balance, built either
 * through the public constructor or through a Builder whose build() fails while ret is null.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class VerifyCoinOrderResponse extends Message {

	private static final long serialVersionUID = 0L;

	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	public static final Long DEFAULT_BALANCE = Long.valueOf(0L);

	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	/**
	 * Because balance is optional, a reply with only ret set still builds; UINT64 is held in a
	 * signed Long.
	 */
	@ProtoField(tag = 2, type = Datatype.UINT64)
	public final Long balance;

	public VerifyCoinOrderResponse(Integer ret, Long balance) {
		this.ret = ret;
		this.balance = balance;
	}

	private VerifyCoinOrderResponse(Builder builder) {
		this(builder.ret, builder.balance);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof VerifyCoinOrderResponse))
			return false;
		VerifyCoinOrderResponse o = (VerifyCoinOrderResponse) other;
		return equals(ret, o.ret) && equals(balance, o.balance);
	}

	@Override
	public int hashCode() {
		// Cached in the inherited hashCode field, with 0 meaning not yet computed. Example: ret 0
		// and balance 100 give 0, then 0*37+100 = 100.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37 + (balance != null ? balance.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends
			Message.Builder<VerifyCoinOrderResponse> {

		public Integer ret;
		public Long balance;

		public Builder() {
		}

		/**
		 * Copies both fields for editing; a null message leaves them null.
		 */
		public Builder(VerifyCoinOrderResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.balance = message.balance;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder balance(Long balance) {
			this.balance = balance;
			return this;
		}

		@Override
		public VerifyCoinOrderResponse build() {
			checkRequiredFields();
			return new VerifyCoinOrderResponse(this);
		}

	}

}
