/*
 * Answers an unblock request with one required INT32 result code, as a Wire message made directly
 * or via Builder, whose build() enforces that ret is set.
 */
package com.selvevik.javaserver.friendship.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UnblockContactResponse extends Message {

  private static final long serialVersionUID = 0L;

  /**
   * Neither constructor applies this default, so an unset ret stays null.
   */
  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
  public final Integer ret;

  public UnblockContactResponse(Integer ret) {
    this.ret = ret;
  }

  private UnblockContactResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof UnblockContactResponse)) return false;
    UnblockContactResponse other = (UnblockContactResponse) o;
    return equals(ret, other.ret);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, where 0 means not yet computed; ret 3 yields 3, and
    // a null ret yields 0.
    int result = hashCode;
    if (result == 0) {
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UnblockContactResponse> {

    public Integer ret;

    public Builder() {
    }

    /**
     * Starts from a copy of an existing response; null leaves ret unset.
     */
    public Builder(UnblockContactResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public UnblockContactResponse build() {
      checkRequiredFields();
      return new UnblockContactResponse(this);
    }
  }
}
