/*
 * Represents one entry in a power ranking: a required user id and power value, plus an optional
 * display name. As with the other Wire messages here, the Builder collects the values and build
 * checks that uid and power are set. The private constructor passes them to the public one and
 * attaches the builder's unknown fields. equals and the cached hashCode use all three fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PowerRankItemPB extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * uid is uint64 on the wire but is carried in a signed Long.
   */
  public static final Long DEFAULT_UID = 0L;
  public static final Integer DEFAULT_POWER = 0;
  public static final String DEFAULT_NAME = "";

  /**
   * 用户ID
   */
  @ProtoField(tag = 1, type = UINT64, label = REQUIRED)
  public final Long uid;

  /**
   * 能量值
   */
  @ProtoField(tag = 2, type = INT32, label = REQUIRED)
  public final Integer power;

  /**
   * 名称
   */
  @ProtoField(tag = 3, type = STRING)
  public final String name;

  public PowerRankItemPB(Long uid, Integer power, String name) {
    this.uid = uid;
    this.power = power;
    this.name = name;
  }

  private PowerRankItemPB(Builder builder) {
    this(builder.uid, builder.power, builder.name);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof PowerRankItemPB)) return false;
    PowerRankItemPB other = (PowerRankItemPB) o;
    return equals(uid, other.uid)
        && equals(power, other.power)
        && equals(name, other.name);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: uid 7, power 100 and a null name give 7, then 7*37+100=359, then 359*37+0=13283.
      result = uid != null ? uid.hashCode() : 0;
      result = result * 37 + (power != null ? power.hashCode() : 0);
      result = result * 37 + (name != null ? name.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PowerRankItemPB> {

    public Long uid;
    public Integer power;
    public String name;

    public Builder() {
    }

    public Builder(PowerRankItemPB message) {
      super(message);
      if (message == null) return;
      this.uid = message.uid;
      this.power = message.power;
      this.name = message.name;
    }

    /**
     * 用户ID
     */
    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    /**
     * 能量值
     */
    public Builder power(Integer power) {
      this.power = power;
      return this;
    }

    /**
     * 名称
     */
    public Builder name(String name) {
      this.name = name;
      return this;
    }

    @Override
    public PowerRankItemPB build() {
      // Throws while uid or power is null; name can stay unset.
      checkRequiredFields();
      return new PowerRankItemPB(this);
    }
  }
}
