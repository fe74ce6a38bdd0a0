/*
 * Returns one required signed 32-bit result for a contact sync as a Wire message. Builder's
 * build() checks that ret is set, then the private constructor assigns it and passes the builder
 * to the Message base.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SyncContactsNewResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer ret;

  public SyncContactsNewResponse(Integer ret) {
    this.ret = ret;
  }

  private SyncContactsNewResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SyncContactsNewResponse)) return false;
    SyncContactsNewResponse other = (SyncContactsNewResponse) o;
    return equals(ret, other.ret);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // An Integer hash equals the value itself, so ret -1 hashes to -1. A result of 0 leaves the
      // cache at its empty marker and is recomputed on each call.
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SyncContactsNewResponse> {

    public Integer ret;

    public Builder() {
    }

    /**
     * A null message yields an empty builder.
     */
    public Builder(SyncContactsNewResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public SyncContactsNewResponse build() {
      checkRequiredFields();
      return new SyncContactsNewResponse(this);
    }
  }
}
