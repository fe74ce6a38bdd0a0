/*
 * Immutable Wire protobuf record for one coin account, used as the element type of the repeated
 * list in the account-list response. All five fields are strings: symbol, icon, normal_balance and
 * lock_balance are REQUIRED, while deposit_address is optional. Builder collects the values
 * through chained setters, and build() runs checkRequiredFields before the private constructor
 * copies them and registers the builder with the base Message. equals and hashCode use all five
 * fields, and the hash is cached after it is first computed.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class HiCoinUserCoinAccountPB extends Message {

    /**
     * Defaults for each field; neither constructor substitutes them, so an unset field holds null
     * rather than the default.
     */
    public static final String DEFAULT_SYMBOL = "";
    public static final String DEFAULT_ICON = "";
    public static final String DEFAULT_NORMAL_BALANCE = "";
    public static final String DEFAULT_LOCK_BALANCE = "";
    public static final String DEFAULT_DEPOSIT_ADDRESS = "";
    private static final long serialVersionUID = 0L;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 1,
            type = Datatype.STRING
    )
    public final String symbol;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 2,
            type = Datatype.STRING
    )
    public final String icon;
    /**
     * Both balances are strings, so any arithmetic on them needs parsing first; this class does no
     * format checking.
     */
    @ProtoField(
            label = Label.REQUIRED,
            tag = 3,
            type = Datatype.STRING
    )
    public final String normal_balance;
    @ProtoField(
            label = Label.REQUIRED,
            tag = 4,
            type = Datatype.STRING
    )
    public final String lock_balance;
    /**
     * The only optional field, so build() accepts a record that has no deposit address.
     */
    @ProtoField(
            tag = 5,
            type = Datatype.STRING
    )
    public final String deposit_address;

    /**
     * Stores the values as given without a required-field check, unlike the builder path.
     */
    public HiCoinUserCoinAccountPB(String symbol, String icon, String normal_balance, String lock_balance, String deposit_address) {
        this.symbol = symbol;
        this.icon = icon;
        this.normal_balance = normal_balance;
        this.lock_balance = lock_balance;
        this.deposit_address = deposit_address;
    }

    /**
     * Reached only from build() after the required fields have been checked; setBuilder links the
     * builder to the base Message.
     */
    private HiCoinUserCoinAccountPB(Builder builder) {
        this(builder.symbol, builder.icon, builder.normal_balance, builder.lock_balance, builder.deposit_address);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            // Compares field by field in declaration order and stops at the first mismatch; an
            // object of any other type is never equal.
            return !(other instanceof HiCoinUserCoinAccountPB) ? false : this.equals(this.symbol, ((HiCoinUserCoinAccountPB) other).symbol) && this.equals(this.icon, ((HiCoinUserCoinAccountPB) other).icon) && this.equals(this.normal_balance, ((HiCoinUserCoinAccountPB) other).normal_balance) && this.equals(this.lock_balance, ((HiCoinUserCoinAccountPB) other).lock_balance) && this.equals(this.deposit_address, ((HiCoinUserCoinAccountPB) other).deposit_address);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if (result == 0) {
            // Each field is folded in as result*37 plus its hash, with null counting as 0; when
            // every field is null the total stays 0, which the cache treats as unset, so it is
            // recomputed on each call.
            result = this.symbol != null ? this.symbol.hashCode() : 0;
            result = result * 37 + (this.icon != null ? this.icon.hashCode() : 0);
            result = result * 37 + (this.normal_balance != null ? this.normal_balance.hashCode() : 0);
            result = result * 37 + (this.lock_balance != null ? this.lock_balance.hashCode() : 0);
            result = result * 37 + (this.deposit_address != null ? this.deposit_address.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<HiCoinUserCoinAccountPB> {
        public String symbol;
        public String icon;
        public String normal_balance;
        public String lock_balance;
        public String deposit_address;

        public Builder() {
        }

        /**
         * Seeds the builder from an existing record so a caller can change one field and build a
         * new record; a null message leaves all five fields null.
         */
        public Builder(HiCoinUserCoinAccountPB message) {
            super(message);
            if (message != null) {
                this.symbol = message.symbol;
                this.icon = message.icon;
                this.normal_balance = message.normal_balance;
                this.lock_balance = message.lock_balance;
                this.deposit_address = message.deposit_address;
            }

        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinUserCoinAccountPB.Builder symbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinUserCoinAccountPB.Builder icon(String icon) {
            this.icon = icon;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinUserCoinAccountPB.Builder normal_balance(String normal_balance) {
            this.normal_balance = normal_balance;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinUserCoinAccountPB.Builder lock_balance(String lock_balance) {
            this.lock_balance = lock_balance;
            return this;
        }

        public com.selvevik.javaserver.imwallet.proto.HiCoinUserCoinAccountPB.Builder deposit_address(String deposit_address) {
            this.deposit_address = deposit_address;
            return this;
        }

        /**
         * Fails when symbol, icon, normal_balance or lock_balance is null.
         */
        public HiCoinUserCoinAccountPB build() {
            this.checkRequiredFields();
            return new HiCoinUserCoinAccountPB(this);
        }
    }
}
