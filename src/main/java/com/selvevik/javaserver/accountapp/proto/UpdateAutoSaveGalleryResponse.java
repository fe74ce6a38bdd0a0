/*
 * Holds the required int32 result code returned for a gallery auto-save update, as an immutable
 * Wire protobuf message.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UpdateAutoSaveGalleryResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  public UpdateAutoSaveGalleryResponse(Integer ret) {
    this.ret = ret;
  }

  private UpdateAutoSaveGalleryResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    // Equality depends only on ret, and the class check means a response of another type with the
    // same ret never matches.
    if (!(other instanceof UpdateAutoSaveGalleryResponse)) return false;
    UpdateAutoSaveGalleryResponse o = (UpdateAutoSaveGalleryResponse) other;
    return equals(ret, o.ret);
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

  public static final class Builder extends Message.Builder<UpdateAutoSaveGalleryResponse> {

    public Integer ret;

    public Builder() {
    }

    /**
     * Starts from an existing response so that ret can be replaced; with a null message the
     * builder stays empty.
     */
    public Builder(UpdateAutoSaveGalleryResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public UpdateAutoSaveGalleryResponse build() {
      // Throws IllegalStateException when ret is still null.
      checkRequiredFields();
      return new UpdateAutoSaveGalleryResponse(this);
    }
  }
}
