/*
 * Immutable protobuf reply with a single required int32 ret. The Builder collects ret, and build()
 * fails while it is unset. After that, the private constructor copies ret and takes the builder's
 * unknown fields through setBuilder.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class BanGroupMemberListResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  public BanGroupMemberListResponse(Integer ret) {
    this.ret = ret;
  }

  private BanGroupMemberListResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof BanGroupMemberListResponse)) return false;
    return equals(ret, ((BanGroupMemberListResponse) o).ret);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // This is the one-line form of the cached hash: a stored nonzero value is returned, and
    // otherwise ret's hash (0 for null) is computed and stored. For example, ret 3 yields 3.
    return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<BanGroupMemberListResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(BanGroupMemberListResponse message) {
      super(message);
      // A null message gives an empty builder instead of throwing.
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public BanGroupMemberListResponse build() {
      checkRequiredFields();
      return new BanGroupMemberListResponse(this);
    }
  }
}
