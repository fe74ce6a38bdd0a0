/*
 * Wraps a single required signed 32-bit result code as a Wire message, made directly or through
 * Builder, whose build() checks that ret is set before the private constructor runs.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SyncAllContactsResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer ret;

  /**
   * Skips the required check, so ret may be null here.
   */
  public SyncAllContactsResponse(Integer ret) {
    this.ret = ret;
  }

  private SyncAllContactsResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SyncAllContactsResponse)) return false;
    SyncAllContactsResponse other = (SyncAllContactsResponse) o;
    return equals(ret, other.ret);
  }

  @Override
  public int hashCode() {
    // The hash is ret's own value, cached in the inherited field. A ret of 5 gives 5, while a ret
    // of 0 or null gives 0, which is recomputed on every call because 0 marks an empty cache.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<SyncAllContactsResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(SyncAllContactsResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public SyncAllContactsResponse build() {
      checkRequiredFields();
      return new SyncAllContactsResponse(this);
    }
  }
}
