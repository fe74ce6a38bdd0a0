/*
 * Immutable Wire message with a single required int32 field, ret, at tag 1. Callers set ret on a
 * Builder and call build(), which checks the field before the private constructor copies it and
 * calls setBuilder. Equality and hashing depend on ret alone.
 */
package com.selvevik.javaserver.imwallet.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class TransferByUidResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  /**
   * 错误码
   */
  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer ret;

  public TransferByUidResponse(Integer ret) {
    this.ret = ret;
  }

  private TransferByUidResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof TransferByUidResponse)) return false;
    return equals(ret, ((TransferByUidResponse) o).ret);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed. A ret
    // of 7 caches 7. A ret of 0 or null hashes to 0, so it is recomputed on each call.
    int result = hashCode;
    return result != 0 ? result : (hashCode = (ret != null ? ret.hashCode() : 0));
  }

  public static final class Builder extends Message.Builder<TransferByUidResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(TransferByUidResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    /**
     * 错误码
     */
    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public TransferByUidResponse build() {
      // checkRequiredFields throws IllegalStateException while ret is still null.
      checkRequiredFields();
      return new TransferByUidResponse(this);
    }
  }
}
