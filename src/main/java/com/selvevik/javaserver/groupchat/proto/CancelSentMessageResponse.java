/*
 * Immutable protobuf reply carrying a required int32 result code and an optional int32 expireTime.
 * The Builder sets both fields, build() checks only ret, and the private constructor copies both
 * before taking the builder's unknown fields. equals compares both fields, and hashCode mixes them
 * and caches the result.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class CancelSentMessageResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;
  public static final Integer DEFAULT_EXPIRETIME = 0;

  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  /**
   * A reply may omit this optional field, leaving it null, because the constructor does not
   * substitute DEFAULT_EXPIRETIME.
   */
  @ProtoField(tag = 2, type = INT32)
  public final Integer expireTime;

  public CancelSentMessageResponse(Integer ret, Integer expireTime) {
    this.ret = ret;
    this.expireTime = expireTime;
  }

  private CancelSentMessageResponse(Builder builder) {
    this(builder.ret, builder.expireTime);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof CancelSentMessageResponse)) return false;
    CancelSentMessageResponse other = (CancelSentMessageResponse) o;
    return equals(ret, other.ret)
        && equals(expireTime, other.expireTime);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      // For example, ret 0 and expireTime 60 give 0*37+60=60. With ret 0 and expireTime null the
      // result is 0, which leaves the cache unset, so the hash is recomputed on each call.
      result = result * 37 + (expireTime != null ? expireTime.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<CancelSentMessageResponse> {

    public Integer ret;
    public Integer expireTime;

    public Builder() {
    }

    public Builder(CancelSentMessageResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
      this.expireTime = message.expireTime;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder expireTime(Integer expireTime) {
      this.expireTime = expireTime;
      return this;
    }

    @Override
    public CancelSentMessageResponse build() {
      // Fails before construction if ret is null, while a missing expireTime passes.
      checkRequiredFields();
      return new CancelSentMessageResponse(this);
    }
  }
}
