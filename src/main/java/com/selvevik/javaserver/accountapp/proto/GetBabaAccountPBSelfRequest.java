/*
 * Immutable request message pairing optional base info with a required uid, encoded by the Wire
 * runtime from the field annotations. Instances come from the public constructor, which accepts
 * nulls, or from Builder.build(), which throws when uid is missing and otherwise passes the
 * builder to the package-private constructor. Two messages are equal when both fields match, with
 * nulls counting as equal to each other.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetBabaAccountPBSelfRequest
  extends Message
{
  /**
   * Default listed for uid but never applied by the code here; an omitted uid is null.
   */
  public static final Long DEFAULT_UID = Long.valueOf(0L);
  @ProtoField(tag=1)
  public final MobRequestBase baseinfo;
  @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.UINT64)
  public final Long uid;
  
  public GetBabaAccountPBSelfRequest(MobRequestBase baseinfo, Long uid)
  {
    this.baseinfo = baseinfo;
    this.uid = uid;
  }
  
  GetBabaAccountPBSelfRequest(Builder builder)
  {
    this(builder.baseinfo, builder.uid);
    setBuilder(builder);
  }
  
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof GetBabaAccountPBSelfRequest)) {
      return false;
    }
    GetBabaAccountPBSelfRequest other = (GetBabaAccountPBSelfRequest)o;
    return (equals(this.baseinfo, other.baseinfo)) && (equals(this.uid, other.uid));
  }
  
  /**
   * Computes baseinfo's hash times 37 plus uid's hash, nulls counting as 0, and stores it; a zero
   * result is indistinguishable from uncomputed. Example: baseinfo null, uid 3 gives 3.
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
      this.hashCode = (j + i);
      j = this.hashCode;
    }
    return j;
  }

  public static final class Builder extends Message.Builder<GetBabaAccountPBSelfRequest> {

      public MobRequestBase baseinfo;
      public Long uid;

      public Builder() {
      }

      public Builder(GetBabaAccountPBSelfRequest message) {
          super(message);
          if (message == null) return;
          this.baseinfo = message.baseinfo;
          this.uid = message.uid;
      }

      public Builder baseinfo(MobRequestBase baseinfo) {
          this.baseinfo = baseinfo;
          return this;
      }

      public Builder uid(Long uid) {
          this.uid = uid;
          return this;
      }

      @Override
      public GetBabaAccountPBSelfRequest build() {
          checkRequiredFields();
          return new GetBabaAccountPBSelfRequest(this);
      }
  }
}
