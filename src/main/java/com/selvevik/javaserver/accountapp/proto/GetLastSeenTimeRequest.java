/*
 * Immutable request message carrying optional base info and two required 64-bit ids, uid and
 * targetUid, over the Wire protobuf runtime. The Builder collects the three values and build()
 * throws if either id is null before handing the builder to the package-private constructor; the
 * public constructor performs no such check. Equality compares all three fields, and the hash
 * folds them in tag order and is cached.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetLastSeenTimeRequest
  extends Message
{
  /**
   * Declared defaults for both ids; nothing here applies them, so unset ids stay null.
   */
  public static final Long DEFAULT_TARGETUID = Long.valueOf(0L);
  public static final Long DEFAULT_UID = Long.valueOf(0L);
  @ProtoField(tag=1)
  public final MobRequestBase baseinfo;
  /**
   * Tags need not follow declaration order: targetUid is tag 3 and uid tag 2, and the constructor
   * takes uid before targetUid.
   */
  @ProtoField(label=Message.Label.REQUIRED, tag=3, type=Message.Datatype.UINT64)
  public final Long targetUid;
  @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.UINT64)
  public final Long uid;
  
  public GetLastSeenTimeRequest(MobRequestBase baseinfo, Long uid, Long targetUid)
  {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.targetUid = targetUid;
  }
  
  GetLastSeenTimeRequest(Builder builder)
  {
    this(builder.baseinfo, builder.uid, builder.targetUid);
    setBuilder(builder);
  }
  
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof GetLastSeenTimeRequest)) {
      return false;
    }
    GetLastSeenTimeRequest other = (GetLastSeenTimeRequest)o;
    return (equals(this.baseinfo, other.baseinfo))
        && (equals(this.uid, other.uid))
        && (equals(this.targetUid, other.targetUid));
  }
  
  /**
   * The locals i and j swap roles as the running value and the next field's hash. Example: null
   * baseinfo, uid 7, targetUid 9 gives (0*37 + 7)*37 + 9 = 268; a total of 0 is recomputed on
   * every call.
   */
  public int hashCode()
  {
    int i = this.hashCode;
    int j = i;
    if (i == 0)
    {
      if (this.baseinfo != null) {
        i = this.baseinfo.hashCode();
      } else {
        i = 0;
      }
      j = i * 37;
      if (this.uid != null) {
        i = this.uid.hashCode();
      } else {
        i = 0;
      }
      i = (j + i) * 37;
      if (this.targetUid != null) {
        j = this.targetUid.hashCode();
      } else {
        j = 0;
      }
      this.hashCode = (j + i);
      j = this.hashCode;
    }
    return j;
  }

  public static final class Builder extends Message.Builder<GetLastSeenTimeRequest> {

      public MobRequestBase baseinfo;
      public Long targetUid;
      public Long uid;

      public Builder() {
      }

      public Builder(GetLastSeenTimeRequest message) {
          super(message);
          if (message == null) return;
          this.baseinfo = message.baseinfo;
          this.uid = message.uid;
          this.targetUid = message.targetUid;
      }

      public Builder baseinfo(MobRequestBase baseinfo) {
          this.baseinfo = baseinfo;
          return this;
      }

      public Builder targetUid(Long targetUid) {
          this.targetUid = targetUid;
          return this;
      }

      public Builder uid(Long uid) {
          this.uid = uid;
          return this;
      }

      @Override
      public GetLastSeenTimeRequest build() {
          checkRequiredFields();
          return new GetLastSeenTimeRequest(this);
      }
  }
}
