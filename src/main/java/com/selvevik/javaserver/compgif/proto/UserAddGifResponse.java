/*
 * Immutable Wire protobuf reply to an add-GIF request, holding only a required int32 result code.
 * It is built directly or through Builder, whose build() requires ret to be set.
 */
package com.selvevik.javaserver.compgif.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UserAddGifResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer ret;

  public UserAddGifResponse(Integer ret) {
    this.ret = ret;
  }

  private UserAddGifResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UserAddGifResponse)) return false;
    UserAddGifResponse o = (UserAddGifResponse) other;
    return equals(ret, o.ret);
  }

  @Override
  public int hashCode() {
    // Because 0 marks the cache as empty, a ret of 0 or null hashes to 0 and is recomputed on
    // every call.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UserAddGifResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(UserAddGifResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public UserAddGifResponse build() {
      // Rejects a builder whose ret is null, since tag 1 is REQUIRED.
      checkRequiredFields();
      return new UserAddGifResponse(this);
    }
  }
}
