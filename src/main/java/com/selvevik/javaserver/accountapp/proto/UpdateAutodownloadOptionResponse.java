/*
 * Holds the required int32 result code that answers an automatic-download setting update, as an
 * immutable Wire protobuf message.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UpdateAutodownloadOptionResponse extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * Nothing here substitutes this value when ret is null, so readers must fall back to it
   * themselves.
   */
  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  public UpdateAutodownloadOptionResponse(Integer ret) {
    this.ret = ret;
  }

  private UpdateAutodownloadOptionResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UpdateAutodownloadOptionResponse)) return false;
    UpdateAutodownloadOptionResponse o = (UpdateAutodownloadOptionResponse) other;
    return equals(ret, o.ret);
  }

  @Override
  public int hashCode() {
    // Caches ret's hash lazily in the inherited field; a ret of 0 hashes to 0 and so is recomputed
    // each time.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UpdateAutodownloadOptionResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(UpdateAutodownloadOptionResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public UpdateAutodownloadOptionResponse build() {
      // Ensures ret is set, because an unset ret makes this throw IllegalStateException instead of
      // returning a message.
      checkRequiredFields();
      return new UpdateAutodownloadOptionResponse(this);
    }
  }
}
