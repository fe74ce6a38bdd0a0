/*
 * Immutable Wire protobuf message carrying a required INT32 ret (tag 1) and an optional UINT64
 * replyId (tag 2). The Builder collects the values, and build() checks the required field before
 * the private constructor copies them and passes the builder to setBuilder. equals compares both
 * fields, and the hash is cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SubmitAnonymousInvestigationResponse extends Message {

  /**
   * Neither constructor applies these defaults, so an unset field stays null and readers must fall
   * back to these constants themselves.
   */
  public static final Integer DEFAULT_RET = 0;
  public static final Long    DEFAULT_REPLYID = 0L;

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
  public final Integer ret;

  @ProtoField(tag = 2, type = Datatype.UINT64)
  public final Long    replyId;

  public SubmitAnonymousInvestigationResponse(Integer ret, Long replyid) {
    this.ret = ret;
    this.replyId = replyid;
  }

  private SubmitAnonymousInvestigationResponse(Builder builder) {
    this(builder.ret, builder.replyId);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this)
      return true;

    if (!(other instanceof SubmitAnonymousInvestigationResponse))
      return false;

    final SubmitAnonymousInvestigationResponse o = (SubmitAnonymousInvestigationResponse) other;
    return equals(ret, o.ret) && equals(replyId, o.replyId);
  }

  @Override
  public int hashCode() {
    // A stored 0 means the hash is not yet computed, so it is worked out once and cached. For
    // ret=1 and replyId=5 the hash is 1*37+5=42, while a result of 0 is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      int hash = (ret != null) ? ret.hashCode() : 0;
      hash = hash * 37 + (replyId != null ? replyId.hashCode() : 0);
      hashCode = hash;
    }
    return hashCode;
  }

  public static final class Builder extends Message.Builder<SubmitAnonymousInvestigationResponse> {
    public Integer ret;
    public Long    replyId;

    public Builder() {
      super();
    }

    public Builder(SubmitAnonymousInvestigationResponse message) {
      super(message);
      if (message == null)
        return;
      this.ret = message.ret;
      this.replyId = message.replyId;
    }

    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }

    public Builder replyId(Long replyid) {
      this.replyId = replyid;
      return this;
    }

    @Override
    public SubmitAnonymousInvestigationResponse build() {
      checkRequiredFields();
      return new SubmitAnonymousInvestigationResponse(this);
    }
  }
}
