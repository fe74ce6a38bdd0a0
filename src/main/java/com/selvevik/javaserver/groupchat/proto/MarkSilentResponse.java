/*
 * Wire protobuf reply that holds one required int32 result code, built through its Builder, which
 * refuses to build while ret is null.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class MarkSilentResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer ret;

  public MarkSilentResponse(Integer ret) {
    this.ret = ret;
  }

  /**
   * Copies ret and then hands the builder to setBuilder from the Wire base class, so the message
   * takes on what the builder holds beyond ret.
   */
  private MarkSilentResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MarkSilentResponse)) return false;
    return equals(ret, ((MarkSilentResponse) other).ret);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<MarkSilentResponse> {

    public Integer ret;

    public Builder() {
    }

    /**
     * A null message returns early and leaves ret null, so build fails until ret is set.
     */
    public Builder(MarkSilentResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public MarkSilentResponse build() {
      checkRequiredFields();
      return new MarkSilentResponse(this);
    }
  }
}
