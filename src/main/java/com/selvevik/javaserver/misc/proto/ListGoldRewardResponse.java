/*
 * Answers a gold-reward listing with a required status code, a gold amount carried as text, an
 * optional integer power amount and a list of GoldRewardPB records. It is an immutable Wire
 * protobuf message built by a Builder whose build checks that ret is set. The private constructor
 * then passes the values to the public one, which turns the reward list into an immutable copy.
 * equals and the cached hash compare all four fields in the order they are declared.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class ListGoldRewardResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;
  /**
   * The gold amount is declared as a protobuf string, not a number, so its default is the empty
   * string rather than 0.
   */
  public static final String DEFAULT_GOLD_AMOUNT = "";
  public static final Integer DEFAULT_POWER_AMOUNT = 0;
  public static final List<GoldRewardPB> DEFAULT_REWARD = Collections.emptyList();

  /**
   * 状态码
   */
  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  /**
   * 金币数量
   */
  @ProtoField(tag = 2, type = STRING)
  public final String gold_amount;

  /**
   * 能量数量
   */
  @ProtoField(tag = 3, type = INT32)
  public final Integer power_amount;

  /**
   * 奖励记录
   */
  @ProtoField(tag = 4, label = REPEATED, messageType = GoldRewardPB.class)
  public final List<GoldRewardPB> reward;

  public ListGoldRewardResponse(Integer ret, String gold_amount, Integer power_amount, List<GoldRewardPB> reward) {
    this.ret = ret;
    this.gold_amount = gold_amount;
    this.power_amount = power_amount;
    // The list is stored as an immutable copy, so later edits to the list that was passed in are
    // not seen.
    this.reward = immutableCopyOf(reward);
  }

  private ListGoldRewardResponse(Builder builder) {
    this(builder.ret, builder.gold_amount, builder.power_amount, builder.reward);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ListGoldRewardResponse)) return false;
    ListGoldRewardResponse other = (ListGoldRewardResponse) o;
    return equals(ret, other.ret)
        && equals(gold_amount, other.gold_amount)
        && equals(power_amount, other.power_amount)
        && equals(reward, other.reward);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      result = result * 37 + (gold_amount != null ? gold_amount.hashCode() : 0);
      result = result * 37 + (power_amount != null ? power_amount.hashCode() : 0);
      // A null list adds 1 while the other null fields add 0. Example: ret 0, a null gold_amount,
      // power_amount 3 and an empty reward list give 0, then 0*37+0=0, then 0*37+3=3, then
      // 3*37+1=112.
      result = result * 37 + (reward != null ? reward.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ListGoldRewardResponse> {

    public Integer ret;
    public String gold_amount;
    public Integer power_amount;
    public List<GoldRewardPB> reward;

    public Builder() {
    }

    public Builder(ListGoldRewardResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.gold_amount = message.gold_amount;
      this.power_amount = message.power_amount;
      // The builder gets a separate mutable copy of the records, so changing it leaves the source
      // message alone.
      this.reward = copyOf(message.reward);
    }

    /**
     * 状态码
     */
    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    /**
     * 金币数量
     */
    public Builder gold_amount(String gold_amount) {
      this.gold_amount = gold_amount;
      return this;
    }

    /**
     * 能量数量
     */
    public Builder power_amount(Integer power_amount) {
      this.power_amount = power_amount;
      return this;
    }

    /**
     * 奖励记录
     */
    public Builder reward(List<GoldRewardPB> reward) {
      // Fails at once if the list holds a null element.
      this.reward = checkForNulls(reward);
      return this;
    }

    @Override
    public ListGoldRewardResponse build() {
      // Only ret is required; a response without gold, power or rewards still builds.
      checkRequiredFields();
      return new ListGoldRewardResponse(this);
    }
  }
}
