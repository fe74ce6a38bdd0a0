/*
 * Holds the required int32 result code returned for an avatar update, as an immutable Wire
 * protobuf message.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UpdateAvatarResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  /**
   * Unlike build(), this constructor does not check the required field, so it accepts a null ret.
   */
  public UpdateAvatarResponse(Integer ret) {
    this.ret = ret;
  }

  private UpdateAvatarResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UpdateAvatarResponse)) return false;
    UpdateAvatarResponse o = (UpdateAvatarResponse) other;
    return equals(ret, o.ret);
  }

  @Override
  public int hashCode() {
    // Example: ret 200 hashes to 200 and is cached. A ret of 0 hashes to 0, which is never stored
    // and so is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UpdateAvatarResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(UpdateAvatarResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public UpdateAvatarResponse build() {
      // Throws IllegalStateException if ret was never set.
      checkRequiredFields();
      return new UpdateAvatarResponse(this);
    }
  }
}
