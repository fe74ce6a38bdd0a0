/*
 * Immutable Wire protobuf reply to a delete-GIF request, carrying only a required int32 result
 * code. It is made directly or through Builder, whose build() checks that ret is set.
 */
package com.selvevik.javaserver.compgif.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserDelGifResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer ret;

  public UserDelGifResponse(Integer ret) {
    this.ret = ret;
  }

  private UserDelGifResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserDelGifResponse)) return false;
    UserDelGifResponse o = (UserDelGifResponse) other;
    return equals(ret, o.ret);
  }

  @Override
  public int hashCode() {
    // A cached value of 0 counts as not computed, so a ret of 0 is rehashed on every call.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UserDelGifResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(UserDelGifResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public UserDelGifResponse build() {
      // Rejects an unset ret because tag 1 is REQUIRED.
      checkRequiredFields();
      return new UserDelGifResponse(this);
    }
  }
}
