/*
 * Holds a reply carrying a result code, a list of CoinProductPB entries and a balance, in the
 * protobuf layout that the Wire library reads and writes through the ProtoField tags. Callers
 * either use the public constructor or fill a Builder and call build(), which fails while a
 * required field is unset. equals and hashCode both cover all three fields.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetCoinProductListResponse extends Message {

	private static final long serialVersionUID = 0L;

	/**
	 * Defaults a reader can fall back on; neither constructor applies them, so a field left unset
	 * stays null.
	 */
	public static final Integer DEFAULT_RET = Integer.valueOf(0);
	public static final List<CoinProductPB> DEFAULT_PRODUCT_LIST = Collections
			.emptyList();
	public static final Long DEFAULT_BALANCE = Long.valueOf(0L);

	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public final Integer ret;

	@ProtoField(label = Label.REPEATED, tag = 2, messageType = CoinProductPB.class)
	public final List<CoinProductPB> product_list;

	/**
	 * UINT64 travels in a signed Long, so values above Long.MAX_VALUE read back negative.
	 */
	@ProtoField(label = Label.REQUIRED, tag = 3, type = Datatype.UINT64)
	public final Long balance;

	public GetCoinProductListResponse(Integer ret,
			List<CoinProductPB> product_list, Long balance) {
		this.ret = ret;
		this.product_list = immutableCopyOf(product_list);
		this.balance = balance;
	}

	private GetCoinProductListResponse(Builder builder) {
		this(builder.ret, builder.product_list, builder.balance);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof GetCoinProductListResponse))
			return false;
		GetCoinProductListResponse o = (GetCoinProductListResponse) other;
		return equals(ret, o.ret) && equals(product_list, o.product_list)
				&& equals(balance, o.balance);
	}

	@Override
	public int hashCode() {
		// The hash is cached in the inherited hashCode field, with 0 meaning not yet computed; a
		// null list adds 1 where other null fields add 0. Example: ret 0, an empty list (hash 1)
		// and balance 5 give 0, then 0*37+1 = 1, then 1*37+5 = 42.
		int result = hashCode;
		if (result == 0) {
			result = ret != null ? ret.hashCode() : 0;
			result = result * 37
					+ (product_list != null ? product_list.hashCode() : 1);
			result = result * 37 + (balance != null ? balance.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}
	
	public static final class Builder extends
			Message.Builder<GetCoinProductListResponse> {

		public Integer ret;
		public List<CoinProductPB> product_list;
		public Long balance;

		public Builder() {
		}

		public Builder(GetCoinProductListResponse message) {
			super(message);
			if (message == null)
				return;
			this.ret = message.ret;
			this.product_list = copyOf(message.product_list);
			this.balance = message.balance;
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder product_list(List<CoinProductPB> product_list) {
			this.product_list = checkForNulls(product_list);
			return this;
		}

		public Builder balance(Long balance) {
			this.balance = balance;
			return this;
		}

		@Override
		public GetCoinProductListResponse build() {
			checkRequiredFields();
			return new GetCoinProductListResponse(this);
		}

	}

}
