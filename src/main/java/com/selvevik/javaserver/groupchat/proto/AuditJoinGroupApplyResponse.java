/*
 * Immutable protobuf reply holding one required int32 result code. Callers set it on the nested
 * Builder, whose build() refuses to proceed while it is unset and then hands the builder to the
 * private constructor. equals and hashCode look only at that code.
 */
package com.selvevik.javaserver.groupchat.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class AuditJoinGroupApplyResponse extends Message {

  private static final long serialVersionUID = 0L;

  public static final Integer DEFAULT_RET = 0;

  /**
   * Tag 1 is this field's identity on the wire, so changing it breaks compatibility with already
   * encoded messages.
   */
  @ProtoField(tag = 1, type = INT32, label = REQUIRED)
  public final Integer ret;

  public AuditJoinGroupApplyResponse(Integer ret) {
    this.ret = ret;
  }

  private AuditJoinGroupApplyResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof AuditJoinGroupApplyResponse)) return false;
    return equals(ret, ((AuditJoinGroupApplyResponse) o).ret);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, and 0 means not yet computed. For example,
    // ret 5 hashes to 5 once and is reused, while a null ret gives 0 and is recomputed on every
    // call.
    int result = hashCode;
    return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<AuditJoinGroupApplyResponse> {

    public Integer ret;

    public Builder() {
    }

    public Builder(AuditJoinGroupApplyResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    @Override
    public AuditJoinGroupApplyResponse build() {
      checkRequiredFields();
      return new AuditJoinGroupApplyResponse(this);
    }
  }
}
