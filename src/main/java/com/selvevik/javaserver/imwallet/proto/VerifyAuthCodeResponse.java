/*
 * Immutable Wire message with a single required int32 field, ret, at tag 1. A Builder collects
 * ret, and build() checks it before the private constructor copies it and calls setBuilder.
 * Equality and hashing depend only on ret.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class VerifyAuthCodeResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  /**
   * 返回码
   */
  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer ret;

  public VerifyAuthCodeResponse(Integer ret) {
    this.ret = ret;
  }

  private VerifyAuthCodeResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof VerifyAuthCodeResponse)) return false;
    return equals(ret, ((VerifyAuthCodeResponse) o).ret);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed. A ret of 3
    // caches 3. A ret of 0 or null yields 0, which is recomputed on each call.
    int result = hashCode;
    return result != 0 ? result : (hashCode = (ret != null ? ret.hashCode() : 0));
  }

  public static final class Builder extends Message.Builder<VerifyAuthCodeResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(VerifyAuthCodeResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    /**
     * 返回码
     */
    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public VerifyAuthCodeResponse build() {
      // checkRequiredFields throws IllegalStateException if ret was never set.
      checkRequiredFields();
      return new VerifyAuthCodeResponse(this);
    }
  }
}
