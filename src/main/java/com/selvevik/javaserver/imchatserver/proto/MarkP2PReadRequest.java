/*
 * Wire protobuf request with three required unsigned 64-bit fields in tags 2 to 4; this class
 * declares no tag 1. Instances come from the public constructor or from Builder, whose build()
 * rejects any field left null before the private constructor copies the values.
 */
package com.selvevik.javaserver.imchatserver.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Label.REQUIRED;

public final class MarkP2PReadRequest extends Message {
  
  private static final long serialVersionUID = 0L;
  
  public static final Long DEFAULT_UID = 0L;
  
  public static final Long DEFAULT_PEER_UID = 0L;
  
  public static final Long DEFAULT_MAXSRVTIME = 0L;
  
  @ProtoField(tag = 2, type = Datatype.UINT64, label = REQUIRED)
  public final Long uid;
  
  @ProtoField(tag = 3, type = Datatype.UINT64, label = REQUIRED)
  public final Long peer_uid;
  
  /**
   * Unsigned 64-bit on the wire but held in a signed Long, so values past Long.MAX_VALUE show as
   * negative.
   */
  @ProtoField(tag = 4, type = Datatype.UINT64, label = REQUIRED)
  public final Long maxsrvtime;
  
  public MarkP2PReadRequest(Long uid, Long peer_uid, Long maxsrvtime) {
    this.uid = uid;
    this.peer_uid = peer_uid;
    this.maxsrvtime = maxsrvtime;
  }
  
  private MarkP2PReadRequest(Builder builder) {
    this(builder.uid, builder.peer_uid, builder.maxsrvtime);
    setBuilder(builder);
  }
  
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MarkP2PReadRequest)) return false;
    MarkP2PReadRequest o = (MarkP2PReadRequest) other;
    return equals(uid, o.uid)
        && equals(peer_uid, o.peer_uid)
        && equals(maxsrvtime, o.maxsrvtime);
  }
  
  @Override
  public int hashCode() {
    // Example: uid 1, peer_uid 2, maxsrvtime 3 give 1, then 1*37+2=39, then 39*37+3=1446, which is
    // stored in the inherited cache.
    int result = hashCode;
    if (result == 0) {
      result = uid != null ? uid.hashCode() : 0;
      result = result * 37 + (peer_uid != null ? peer_uid.hashCode() : 0);
      result = result * 37 + (maxsrvtime != null ? maxsrvtime.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }
  
  public static final class Builder extends Message.Builder<MarkP2PReadRequest> {
    
    public Long uid;
    
    public Long peer_uid;
    
    public Long maxsrvtime;
    
    public Builder() {
      super();
    }
    
    public Builder(MarkP2PReadRequest message) {
      // Starting from an existing message lets a caller change one field and build a new instance;
      // a null message leaves all fields null.
      super(message);
      if (message == null) return;
      this.uid = message.uid;
      this.peer_uid = message.peer_uid;
      this.maxsrvtime = message.maxsrvtime;
    }
    
    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }
    
    public Builder peer_uid(Long peer_uid) {
      this.peer_uid = peer_uid;
      return this;
    }
    
    public Builder maxsrvtime(Long maxsrvtime) {
      this.maxsrvtime = maxsrvtime;
      return this;
    }
    
    @Override
    public MarkP2PReadRequest build() {
      // Throws if any of the three fields is null.
      checkRequiredFields();
      return new MarkP2PReadRequest(this);
    }
  }
  
}
