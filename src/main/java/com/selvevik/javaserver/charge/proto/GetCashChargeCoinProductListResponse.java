/*
 * Answers a coin product list request as an immutable Wire protobuf message. It carries a required
 * return code and balance, a repeated list of CashChargeCoinProductPB entries and an optional
 * Android payload string. The constructor freezes the list into an immutable copy. The Builder's
 * setter rejects null entries, and build() checks that ret and balance are set. equals and a
 * cached hashCode compare all four fields.
 */
package com.selvevik.javaserver.charge.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class GetCashChargeCoinProductListResponse extends Message {

    public static final String DEFAULT_ANDROIDPAYLOAD = "";
    private static final long serialVersionUID = 0L;
    public static final Integer DEFAULT_RET = 0;
    /**
     * This empty list is only the declared default for the repeated field. The constructor does
     * not fall back to it.
     */
    public static final List<CashChargeCoinProductPB> DEFAULT_PRODUCT_LIST = Collections.emptyList();
    public static final Long DEFAULT_BALANCE = 0L;

    @ProtoField(
            label = Label.REQUIRED,
            tag = 1,
            type = Datatype.INT32
    )
    /** 返回码**/
    public final Integer ret;

    @ProtoField(
            label = Label.REPEATED,
            tag = 2,
            messageType = CashChargeCoinProductPB.class
    )
    /**商品列表**/
    public final List<CashChargeCoinProductPB> product_list;

    @ProtoField(
            tag = 3,
            type = Datatype.STRING
    )
    /**Android端的payload**/
    public final String androidPayload;


    /**
     * Both balance and ret are required, so build() fails without an account balance even when ret
     * reports an error.
     */
    @ProtoField(
            label = Label.REQUIRED,
            tag = 4,
            type = Datatype.UINT64
    )
/**用户账号余额**/
    public final Long balance;

    public GetCashChargeCoinProductListResponse(Integer ret, List<CashChargeCoinProductPB> product_list, String androidPayload, Long balance) {
        this.ret = ret;
        // The stored list is an immutable copy, so later changes to the caller's list are not
        // visible through this message.
        this.product_list = immutableCopyOf(product_list);
        this.androidPayload = androidPayload;
        this.balance = balance;
    }

    private GetCashChargeCoinProductListResponse(Builder builder) {
        this(builder.ret, builder.product_list, builder.androidPayload, builder.balance);
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof GetCashChargeCoinProductListResponse)) {
            return false;
        } else {
            GetCashChargeCoinProductListResponse o = (GetCashChargeCoinProductListResponse)other;
            return equals(this.ret, o.ret) && equals(this.product_list, o.product_list) && equals(this.androidPayload, o.androidPayload) && equals(this.balance, o.balance);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = ret != null?ret.hashCode():0;
            // An unset list adds 1 instead of 0. Worked example: ret 0, an empty list whose hash
            // is 1, and payload and balance null give 0, then 1, then 37, then 1369.
            result = result * 37 + (product_list != null ? product_list.hashCode():1);
            result = result * 37 + (androidPayload != null ? androidPayload.hashCode():0);
            result = result * 37 + (balance != null ? balance.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<GetCashChargeCoinProductListResponse> {
        public Integer ret;
        public List<CashChargeCoinProductPB> product_list;
        public String androidPayload;
        public Long balance;

        public Builder(GetCashChargeCoinProductListResponse message) {
            super(message);
            if(message != null) {
                this.ret = message.ret;
                // copyOf gives the builder its own list, so adding to it does not touch the frozen
                // list inside the source message.
                this.product_list = copyOf(message.product_list);
                this.androidPayload = message.androidPayload;
                this.balance = message.balance;
            }
        }

        public Builder() {
        }

        public Builder ret(Integer ret) {
            this.ret = ret;
            return this;
        }

        public Builder product_list(List<CashChargeCoinProductPB> product_list) {
            // checkForNulls throws if the list has a null element, so a bad entry fails here
            // rather than at encoding.
            this.product_list = checkForNulls(product_list);
            return this;
        }

        public Builder androidPayload(String androidPayload) {
            this.androidPayload = androidPayload;
            return this;
        }

        public Builder balance(Long balance) {
            this.balance = balance;
            return this;
        }

        @Override
        public GetCashChargeCoinProductListResponse build() {
            // Throws IllegalStateException when ret or balance is null. An empty or unset
            // product_list passes.
            this.checkRequiredFields();
            return new GetCashChargeCoinProductListResponse(this);
        }
    }
}
