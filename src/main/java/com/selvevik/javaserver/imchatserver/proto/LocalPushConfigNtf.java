/*
 * Wire protobuf message carrying one required boolean in tag 1. Instances are immutable and come
 * from the public constructor or from Builder, whose build() checks that the flag was set before
 * copying it in.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class LocalPushConfigNtf extends Message {
  
  private static final long serialVersionUID = 0L;
  
  /**
   * Fallback for readers when supportpush is null; the shown code sets the field only from the
   * constructor argument, never from this constant.
   */
  public static final Boolean DEFAULT_SUPPORTPUSH = false;
  
  @ProtoField(tag = 1, type = Datatype.BOOL, label = REQUIRED)
  public final Boolean supportpush;
  
  public LocalPushConfigNtf(Boolean supportpush) {
    this.supportpush = supportpush;
  }
  
  private LocalPushConfigNtf(Builder builder) {
    this(builder.supportpush);
    // Runs after the field is assigned, so the Message base takes over the builder's remaining
    // state.
    setBuilder(builder);
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof LocalPushConfigNtf)) return false;
    return equals(supportpush, ((LocalPushConfigNtf) other).supportpush);
  }
  
  @Override
  public int hashCode() {
    int result = hashCode;
    // Caches in the inherited hashCode field, where 0 means not yet computed. False hashes to 1237
    // and true to 1231; null gives 0, so it is recomputed on every call.
    return result != 0 ? result : (hashCode = supportpush != null ? supportpush.hashCode() : 0);
  }
  
  public static final class Builder extends Message.Builder<LocalPushConfigNtf> {
    
    public Boolean supportpush;
    
    public Builder() {
      super();
    }
    
    public Builder(LocalPushConfigNtf message) {
      super(message);
      if (message == null) return;
      this.supportpush = message.supportpush;
    }
    
    public Builder supportpush(Boolean supportpush) {
      this.supportpush = supportpush;
      return this;
    }
    
    @Override
    public LocalPushConfigNtf build() {
      // Throws if supportpush is still null, so a built message always has the flag.
      checkRequiredFields();
      return new LocalPushConfigNtf(this);
    }
  }
  
}
