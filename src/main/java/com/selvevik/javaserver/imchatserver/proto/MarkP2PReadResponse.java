/*
 * Wire protobuf response with one required int32 result code in tag 1. Builder collects the code,
 * and build() refuses to produce a message without it.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class MarkP2PReadResponse extends Message {
  
  private static final long serialVersionUID = 0L;
  
  public static final Integer DEFAULT_RET = 0;
  
  @ProtoField(tag = 1, type = Datatype.INT32, label = REQUIRED)
  public final Integer ret;
  
  public MarkP2PReadResponse(Integer ret) {
    this.ret = ret;
  }
  
  private MarkP2PReadResponse(Builder builder) {
    this(builder.ret);
    setBuilder(builder);
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MarkP2PReadResponse)) return false;
    return equals(ret, ((MarkP2PReadResponse) other).ret);
  }
  
  @Override
  public int hashCode() {
    int result = hashCode;
    // An Integer hashes to its own value. A ret of 0 yields 0, which looks like an empty cache, so
    // it is recomputed on each call.
    return result != 0 ? result : (hashCode = ret != null ? ret.hashCode() : 0);
  }
  
  public static final class Builder extends Message.Builder<MarkP2PReadResponse> {
    
    public Integer ret;
    
    public Builder() {
      super();
    }
    
    public Builder(MarkP2PReadResponse message) {
      super(message);
      if (message == null) return;
      // Copies ret from an existing message, or leaves it null when the message is null.
      this.ret = message.ret;
    }
    
    public Builder ret(Integer ret) {
      this.ret = ret;
      return this;
    }
    
    @Override
    public MarkP2PReadResponse build() {
      // Throws when ret is null, before the private constructor runs.
      checkRequiredFields();
      return new MarkP2PReadResponse(this);
    }
  }
  
}
