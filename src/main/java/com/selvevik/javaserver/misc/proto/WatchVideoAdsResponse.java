/*
 * Immutable Wire protobuf response carrying a required INT32 ret (tag 1) and the optional INT32
 * values current_power and incr_power (tags 2 and 3). Builder.build() rejects a null ret, then the
 * private constructor copies the three values and hands the builder to setBuilder. equals compares
 * the fields pairwise, and hashCode folds them into a cached int.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class WatchVideoAdsResponse extends Message {

  /**
   * The constructors do not fill in these zero defaults, so an omitted current_power or incr_power
   * is null and readers must handle that case.
   */
  public static final Integer DEFAULT_RET = 0;
  public static final Integer DEFAULT_CURRENT_POWER = 0;
  public static final Integer DEFAULT_INCR_POWER = 0;

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer ret;

  @ProtoField(tag = 2, type = Datatype.INT32)
  public final Integer current_power;

  @ProtoField(tag = 3, type = Datatype.INT32)
  public final Integer incr_power;

  public WatchVideoAdsResponse(Integer ret, Integer current_power, Integer incr_power) {
    this.ret = ret;
    this.current_power = current_power;
    this.incr_power = incr_power;
  }

  private WatchVideoAdsResponse(Builder builder) {
    this(builder.ret, builder.current_power, builder.incr_power);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this)
      return true;

    if (!(other instanceof WatchVideoAdsResponse))
      return false;

    final WatchVideoAdsResponse o = (WatchVideoAdsResponse) other;
    return equals(ret, o.ret) && equals(current_power, o.current_power)
        && equals(incr_power, o.incr_power);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Integer hashes are their values, so ret=0, current_power=10 and incr_power=2 give
      // (0*37+10)*37+2=372. Fields that are all zero or all null give 0, which is never cached and
      // is recomputed each time.
      int hash = (ret != null) ? ret.hashCode() : 0;
      hash = hash * 37 + (current_power != null ? current_power.hashCode() : 0);
      hash = hash * 37 + (incr_power != null ? incr_power.hashCode() : 0);
      hashCode = hash;
    }
    return hashCode;
  }

  public static final class Builder extends Message.Builder<WatchVideoAdsResponse> {
    public Integer ret;
    public Integer current_power;
    public Integer incr_power;

    public Builder() {
      super();
    }

    public Builder(WatchVideoAdsResponse message) {
      super(message);
      if (message == null)
        return;
      this.ret = message.ret;
      this.current_power = message.current_power;
      this.incr_power = message.incr_power;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder current_power(Integer current_power) {
      this.current_power = current_power;
      return this;
    }

    public Builder incr_power(Integer incr_power) {
      this.incr_power = incr_power;
      return this;
    }

    @Override
    public WatchVideoAdsResponse build() {
      checkRequiredFields();
      return new WatchVideoAdsResponse(this);
    }
  }
}
