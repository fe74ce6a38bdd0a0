/*
 * Immutable Wire message with four required fields and one optional field: int32 coin_type at tag
 * 1, strings coin_code, icon_url and coin_balance at tags 2–4, and string deposit_address at tag
 * 5. Values are collected through the Builder's chainable setters. build() checks the required
 * fields, then passes the builder to the private constructor, which copies all five fields in tag
 * order. coin_balance is held as a string, so nothing here parses or checks it as a number.
 * Equality and the cached hash both cover every field.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserCoinAccountPB extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * The constructors never substitute these defaults, so a field left null stays null in the
   * message.
   */
  public static final Integer DEFAULT_COIN_TYPE = 0;
  public static final String DEFAULT_COIN_CODE = "";
  public static final String DEFAULT_ICON_URL = "";
  public static final String DEFAULT_COIN_BALANCE = "";
  public static final String DEFAULT_DEPOSIT_ADDRESS = "";

  /**
   * 币种
   */
  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer coin_type;

  /**
   * 币种代码
   */
  @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REQUIRED)
  public final String coin_code;

  /**
   * 币种图标url
   */
  @ProtoField(tag = 3, type = Datatype.STRING, label = Label.REQUIRED)
  public final String icon_url;

  /**
   * 币种余额
   */
  @ProtoField(tag = 4, type = Datatype.STRING, label = Label.REQUIRED)
  public final String coin_balance;

  /**
   * 充值地址
   */
  @ProtoField(tag = 5, type = Datatype.STRING)
  public final String deposit_address;

  /**
   * This public constructor skips the required-field check that build() performs, so any argument
   * may be null here.
   */
  public UserCoinAccountPB(Integer coin_type, String coin_code, String icon_url, String coin_balance, String deposit_address) {
    this.coin_type = coin_type;
    this.coin_code = coin_code;
    this.icon_url = icon_url;
    this.coin_balance = coin_balance;
    this.deposit_address = deposit_address;
  }

  private UserCoinAccountPB(Builder builder) {
    this(builder.coin_type, builder.coin_code, builder.icon_url, builder.coin_balance, builder.deposit_address);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof UserCoinAccountPB)) return false;
    UserCoinAccountPB other = (UserCoinAccountPB) o;
    // The inherited static equals is null-safe, so two messages that both lack deposit_address can
    // still be equal.
    return equals(coin_type, other.coin_type)
        && equals(coin_code, other.coin_code)
        && equals(icon_url, other.icon_url)
        && equals(coin_balance, other.coin_balance)
        && equals(deposit_address, other.deposit_address);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Fields are folded in tag order with multiplier 37, and a null field adds 0. For example,
    // coin_type 1 with every string null gives 1, 37, 1369, 50653 and finally 1874161, which is
    // then cached.
    if (result == 0) {
      result = coin_type != null ? coin_type.hashCode() : 0;
      result = result * 37 + (coin_code != null ? coin_code.hashCode() : 0);
      result = result * 37 + (icon_url != null ? icon_url.hashCode() : 0);
      result = result * 37 + (coin_balance != null ? coin_balance.hashCode() : 0);
      result = result * 37 + (deposit_address != null ? deposit_address.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UserCoinAccountPB> {

    public Integer coin_type;
    public String coin_code;
    public String icon_url;
    public String coin_balance;
    public String deposit_address;

    public Builder() {
    }

    /**
     * super(message) runs before the null check. A null message leaves every field null, as with
     * the no-argument constructor.
     */
    public Builder(UserCoinAccountPB message) {
      super(message);
      if (message == null) return;
      this.coin_type = message.coin_type;
      this.coin_code = message.coin_code;
      this.icon_url = message.icon_url;
      this.coin_balance = message.coin_balance;
      this.deposit_address = message.deposit_address;
    }

    /**
     * 币种
     */
    public Builder coin_type(Integer coin_type) {
      this.coin_type = coin_type;
      return this;
    }

    /**
     * 币种代码
     */
    public Builder coin_code(String coin_code) {
      this.coin_code = coin_code;
      return this;
    }

    /**
     * 币种图标url
     */
    public Builder icon_url(String icon_url) {
      this.icon_url = icon_url;
      return this;
    }

    /**
     * 币种余额
     */
    public Builder coin_balance(String coin_balance) {
      this.coin_balance = coin_balance;
      return this;
    }

    /**
     * 充值地址
     */
    public Builder deposit_address(String deposit_address) {
      this.deposit_address = deposit_address;
      return this;
    }

    @Override
    public UserCoinAccountPB build() {
      // This throws IllegalStateException if coin_type, coin_code, icon_url or coin_balance is
      // null. deposit_address carries no REQUIRED label, so it may stay unset.
      checkRequiredFields();
      return new UserCoinAccountPB(this);
    }
  }
}
