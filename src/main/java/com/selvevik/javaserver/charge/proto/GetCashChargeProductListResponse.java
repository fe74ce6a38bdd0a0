/*
 * Answers a cash-charge product list request as an immutable Wire protobuf message. It carries a
 * required return code, a repeated list of CashChargeProductPB entries and an optional Android
 * payload string. Unlike the coin variant it has no balance field. The constructor stores an
 * immutable copy of the list, and the Builder's list setter rejects null entries before build()
 * checks that ret is set.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetCashChargeProductListResponse extends Message {

	public static final String DEFAULT_ANDROIDPAYLOAD = "";
	private static final long serialVersionUID = 0L;
	public static final Integer DEFAULT_RET = 0;
	public static final List<CashChargeProductPB> DEFAULT_PRODUCT_LIST = Collections.emptyList();

	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	/** 返回码 **/
	public final Integer ret;

	/**
	 * REPEATED fields are never required. An empty list still passes build().
	 */
	@ProtoField(label = Label.REPEATED, tag = 2, messageType = CashChargeProductPB.class)
	/** 商品列表 **/
	public final List<CashChargeProductPB> product_list;

	@ProtoField(tag = 3, type = Datatype.STRING)
	/** Android端的payload **/
	public final String androidPayload;

	public GetCashChargeProductListResponse(Integer ret, List<CashChargeProductPB> product_list,
			String androidPayload) {
		this.ret = ret;
		// Making the list immutable here keeps the message unchanged if the caller later edits the
		// list it passed in.
		this.product_list = immutableCopyOf(product_list);
		this.androidPayload = androidPayload;
	}

	private GetCashChargeProductListResponse(Builder builder) {
		this(builder.ret, builder.product_list, builder.androidPayload);
		setBuilder(builder);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (!(other instanceof GetCashChargeProductListResponse)) {
			return false;
		} else {
			GetCashChargeProductListResponse o = (GetCashChargeProductListResponse) other;
			return equals(this.ret, o.ret) && equals(this.product_list, o.product_list)
					&& equals(this.androidPayload, o.androidPayload);
		}
	}

	@Override
	public int hashCode() {
		int result = this.hashCode;
		if (result == 0) {
			result = (ret != null ? ret.hashCode() : 0);
			// A null list contributes 1 rather than 0. For example, ret 0, an empty list (hash 1)
			// and a null payload give 0, then 1, then 37.
			result = result * 37 + (product_list != null ? product_list.hashCode() : 1);
			result = result * 37 + (androidPayload != null ? androidPayload.hashCode() : 0);
			this.hashCode = result;
		}

		return result;
	}

	public static final class Builder extends Message.Builder<GetCashChargeProductListResponse> {
		public Integer ret;
		public List<CashChargeProductPB> product_list;
		public String androidPayload;

		public Builder(GetCashChargeProductListResponse message) {
			super(message);
			if (message != null) {
				this.ret = message.ret;
				// copyOf gives the builder a separate mutable list, so building a modified
				// response leaves the source message untouched.
				this.product_list = copyOf(message.product_list);
				this.androidPayload = message.androidPayload;
			}
		}

		public Builder() {
		}

		public Builder ret(Integer ret) {
			this.ret = ret;
			return this;
		}

		public Builder product_list(List<CashChargeProductPB> product_list) {
			// checkForNulls throws on any null element, so every stored product entry is non-null.
			this.product_list = checkForNulls(product_list);
			return this;
		}

		public Builder androidPayload(String androidPayload) {
			this.androidPayload = androidPayload;
			return this;
		}

		@Override
		public GetCashChargeProductListResponse build() {
			// Only ret is required here, so build() throws IllegalStateException only when ret is
			// null.
			this.checkRequiredFields();
			return new GetCashChargeProductListResponse(this);
		}
	}
}
