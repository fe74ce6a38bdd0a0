/*
 * Immutable protobuf reply with one required int32 ret. It is created either through
 * Builder.build(), which checks that ret is set, or directly through the public constructor, which
 * performs no check.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class BanGroupMemberResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  public BanGroupMemberResponse(Integer ret) {
    this.ret = ret;
  }

  private BanGroupMemberResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof BanGroupMemberResponse)) return false;
    // Only ret is compared.
    return equals(ret, ((BanGroupMemberResponse) o).ret);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Caches the hash in the inherited field. Because 0 marks a value not yet computed, a ret of 0
    // and a null ret are both recomputed on every call.
    return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<BanGroupMemberResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(BanGroupMemberResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    /**
     * Returns the builder so further calls can be chained before build().
     */
    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public BanGroupMemberResponse build() {
      checkRequiredFields();
      return new BanGroupMemberResponse(this);
    }
  }
}
