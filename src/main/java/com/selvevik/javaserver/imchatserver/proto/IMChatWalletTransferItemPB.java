/*
 * Immutable Wire protobuf message for a wallet transfer item. uuid, coin_code and coin_amount are
 * required strings, and extra_info is optional. Builder collects the values, and build() calls
 * checkRequiredFields before constructing. The public constructor skips that check and stores
 * whatever it is given. equals and hashCode cover all four fields.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class IMChatWalletTransferItemPB extends Message {

	public static final String DEFAULT_UUID = "";
	public static final String DEFAULT_COIN_CODE = "";
	public static final String DEFAULT_COIN_AMOUNT = "";
	public static final String DEFAULT_EXTRA_INFO = "";

	private static final long serialVersionUID = 0L;

	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REQUIRED)
	public final String uuid;

	@ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
	public final String coin_code;

	/**
	 * The amount travels as a STRING field, so this message applies no numeric parsing or range
	 * check to it.
	 */
	@ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
	public final String coin_amount;

	@ProtoField(tag = 4, type = Datatype.STRING)
	public final String extra_info;

	/**
	 * Direct construction bypasses checkRequiredFields, so callers using this constructor must
	 * supply uuid, coin_code and coin_amount themselves.
	 */
	public IMChatWalletTransferItemPB(String uuid, String coin_code, String coin_amount, String extra_info) {
		this.uuid = uuid;
		this.coin_code = coin_code;
		this.coin_amount = coin_amount;
		this.extra_info = extra_info;
	}

	private IMChatWalletTransferItemPB(Builder builder) {
		this(builder.uuid, builder.coin_code, builder.coin_amount, builder.extra_info);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof IMChatWalletTransferItemPB)) {
			return false;
		}
		IMChatWalletTransferItemPB o = (IMChatWalletTransferItemPB) other;
		return equals(uuid, o.uuid) && equals(coin_code, o.coin_code) && equals(coin_amount, o.coin_amount)
				&& equals(extra_info, o.extra_info);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The result is cached in the inherited hashCode field, and a null field adds 0. So
			// four nulls hash to 0, and that message is recomputed on every call.
			result = uuid != null ? uuid.hashCode() : 0;
			result = result * 37 + (coin_code != null ? coin_code.hashCode() : 0);
			result = result * 37 + (coin_amount != null ? coin_amount.hashCode() : 0);
			result = result * 37 + (extra_info != null ? extra_info.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<IMChatWalletTransferItemPB> {

		public String uuid;
		public String coin_code;
		public String coin_amount;
		public String extra_info;

		public Builder() {
		}

		public Builder(IMChatWalletTransferItemPB message) {
			super(message);
			if (message == null)
				return;
			this.uuid = message.uuid;
			this.coin_code = message.coin_code;
			this.coin_amount = message.coin_amount;
			this.extra_info = message.extra_info;
		}

		public Builder uuid(String uuid) {
			this.uuid = uuid;
			return this;
		}

		public Builder coin_code(String coin_code) {
			this.coin_code = coin_code;
			return this;
		}

		public Builder coin_amount(String coin_amount) {
			this.coin_amount = coin_amount;
			return this;
		}

		public Builder extra_info(String extra_info) {
			this.extra_info = extra_info;
			return this;
		}

		@Override
		public IMChatWalletTransferItemPB build() {
			// This check must run before the constructor. It fails the build when uuid, coin_code
			// or coin_amount is still null, while extra_info may be left unset.
			checkRequiredFields();
			return new IMChatWalletTransferItemPB(this);
		}
	}

}
