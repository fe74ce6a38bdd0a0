/*
 * Holds the single required int32 result code that answers an alert-setting update, as an
 * immutable Wire protobuf message. It is built through its nested Builder or the unchecked public
 * constructor.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UpdateAlertResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  public UpdateAlertResponse(Integer ret) {
    this.ret = ret;
  }

  private UpdateAlertResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UpdateAlertResponse)) return false;
    UpdateAlertResponse o = (UpdateAlertResponse) other;
    return equals(ret, o.ret);
  }

  @Override
  public int hashCode() {
    // An Integer hashes to its own value, so ret 7 yields 7. A ret of 0 yields 0, which is never
    // cached and is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UpdateAlertResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(UpdateAlertResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public UpdateAlertResponse build() {
      // Throws IllegalStateException if ret was never set, so a response from build() always has a
      // non-null ret.
      checkRequiredFields();
      return new UpdateAlertResponse(this);
    }
  }
}
