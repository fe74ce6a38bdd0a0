/*
 * Wire protobuf notification carrying a batch of P2PMessageNotify items in tag 1, an unsigned
 * 64-bit touid in tag 2 and a boolean islastbatch in tag 3. All three fields are optional, so
 * Builder.build() creates the message without a required-field check. The list is stored as an
 * unmodifiable copy, and equality and the cached hash cover all three fields.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

public final class P2PMessageBatchNotify extends Message {
  
  private static final long serialVersionUID = 0L;
  
  public static final List<P2PMessageNotify> DEFAULT_MSGS = Collections.emptyList();
  
  public static final Long DEFAULT_TOUID = 0L;
  
  public static final Boolean DEFAULT_ISLASTBATCH = false;
  
  @ProtoField(tag = 1, label = REPEATED, messageType = P2PMessageNotify.class)
  public final List<P2PMessageNotify> msgs;
  
  @ProtoField(tag = 2, type = Datatype.UINT64)
  public final Long touid;
  
  @ProtoField(tag = 3, type = Datatype.BOOL)
  public final Boolean islastbatch;
  
  public P2PMessageBatchNotify(List<P2PMessageNotify> msgs, Long touid, Boolean islastbatch) {
    // A null msgs becomes an empty list here, so the stored list is not null and later edits to
    // the caller's list are not seen.
    this.msgs = immutableCopyOf(msgs);
    this.touid = touid;
    this.islastbatch = islastbatch;
  }
  
  private P2PMessageBatchNotify(Builder builder) {
    this(builder.msgs, builder.touid, builder.islastbatch);
    setBuilder(builder);
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof P2PMessageBatchNotify)) return false;
    P2PMessageBatchNotify o = (P2PMessageBatchNotify) other;
    return equals(msgs, o.msgs)
        && equals(touid, o.touid)
        && equals(islastbatch, o.islastbatch);
  }
  
  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Unlike the scalar fields, a null list would start the hash at 1. Example: empty msgs,
      // touid 1 and islastbatch false give 1, then 1*37+1=38, then 38*37+1237=2643.
      result = msgs != null ? msgs.hashCode() : 1;
      result = result * 37 + (touid != null ? touid.hashCode() : 0);
      result = result * 37 + (islastbatch != null ? islastbatch.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
  
  public static final class Builder extends Message.Builder<P2PMessageBatchNotify> {
    
    public List<P2PMessageNotify> msgs;
    
    public Long touid;
    
    public Boolean islastbatch;
    
    public Builder() {
      super();
    }
    
    public Builder(P2PMessageBatchNotify message) {
      super(message);
      if (message == null) return;
      // Copies into a builder-owned mutable list, so edits do not reach the message's list.
      this.msgs = copyOf(message.msgs);
      this.touid = message.touid;
      this.islastbatch = message.islastbatch;
    }
    
    public Builder msgs(List<P2PMessageNotify> msgs) {
      // Rejects a list that holds a null element.
      this.msgs = checkForNulls(msgs);
      return this;
    }
    
    public Builder touid(Long touid) {
      this.touid = touid;
      return this;
    }
    
    public Builder islastbatch(Boolean islastbatch) {
      this.islastbatch = islastbatch;
      return this;
    }
    
    @Override
    public P2PMessageBatchNotify build() {
      return new P2PMessageBatchNotify(this);
    }
  }
  
}
