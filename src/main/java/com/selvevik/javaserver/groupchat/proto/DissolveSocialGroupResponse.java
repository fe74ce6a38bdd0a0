/*
 * Immutable Wire message that holds only the required integer result of a dissolve request and is
 * created through its Builder.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class DissolveSocialGroupResponse extends Message {

  private static final long serialVersionUID = 0L;
  public static final Integer DEFAULT_RET = 0;
  /**
   * The declared default is 0, but an unset ret is left null and blocks build().
   */
  @ProtoField(label = REQUIRED, tag = 1, type = INT32) public final Integer ret;

  public DissolveSocialGroupResponse(Integer ret) {
    this.ret = ret;
  }

  private DissolveSocialGroupResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof DissolveSocialGroupResponse)) return false;
    DissolveSocialGroupResponse other = (DissolveSocialGroupResponse) o;
    return equals(ret, other.ret);
  }

  @Override public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: ret 0 hashes to 0, which matches the not-computed marker, so the hash is
      // recomputed on every call; ret 5 hashes to 5 and is cached.
      result = ret != null ? ret.hashCode() : 0;
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<DissolveSocialGroupResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(DissolveSocialGroupResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override public DissolveSocialGroupResponse build() {
      // Throws while ret is null.
      checkRequiredFields();
      return new DissolveSocialGroupResponse(this);
    }
  }
}
