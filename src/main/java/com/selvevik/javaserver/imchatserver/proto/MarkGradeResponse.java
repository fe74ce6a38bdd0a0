/*
 * Wire protobuf response holding a single required int32 result code in tag 1, built directly or
 * through Builder, whose build() insists that the code was set.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class MarkGradeResponse extends Message {
  
  private static final long serialVersionUID = 0L;
  
  public static final Integer DEFAULT_RET = 0;
  
  @ProtoField(tag = 1, type = Datatype.INT32, label = REQUIRED)
  public final Integer ret;
  
  public MarkGradeResponse(Integer ret) {
    this.ret = ret;
  }
  
  private MarkGradeResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MarkGradeResponse)) return false;
    return equals(ret, ((MarkGradeResponse) other).ret);
  }
  
  @Override
  public int hashCode() {
    int result = hashCode;
    // An Integer hashes to its own value, so ret 5 caches 5. A ret of 0 hashes to 0, which the
    // cache reads as not computed, so that hash is recomputed on every call.
    return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
  }
  
  public static final class Builder extends Message.Builder<MarkGradeResponse> {
    
    public Integer ret;
    
    public Builder() {
      super();
    }
    
    public Builder(MarkGradeResponse message) {
      super(message);
      if (message == null) return;
      this.ret = message.ret;
    }
    
    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }
    
    @Override
    public MarkGradeResponse build() {
      // Throws if ret is still null, so built responses always carry a code.
      checkRequiredFields();
      return new MarkGradeResponse(this);
    }
  }
  
}
