/*
 * Carries a user id and a badge count, plus optional MobRequestBase context, as a Wire protobuf
 * message. Builder gathers the three fields, and build enforces that uid and badgeNum are set. The
 * public constructor stores its arguments unchecked. equals compares all three fields, and
 * hashCode combines them with multiplier 37 and caches the result in the inherited field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateBadgeNumRequest
  extends Message
{
  /**
   * The constructor does not apply this, so an unset badgeNum stays null rather than becoming 0.
   */
  public static final Integer DEFAULT_BADGENUM = Integer.valueOf(0);
  public static final Long DEFAULT_UID = Long.valueOf(0L);
  private static final long serialVersionUID = 0L;
  /**
   * UINT32 is held in a signed Integer, so counts above Integer.MAX_VALUE read back as negative.
   */
  @ProtoField(tag=3, type=Message.Datatype.UINT32, label=Message.Label.REQUIRED)
  public final Integer badgeNum;
  @ProtoField(tag=1)
  public final MobRequestBase baseinfo;
  @ProtoField(tag=2, type=Message.Datatype.UINT64, label=Message.Label.REQUIRED)
  public final Long uid;
  
  public UpdateBadgeNumRequest(MobRequestBase baseinfo, Long uid, Integer badgeNum)
  {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.badgeNum = badgeNum;
  }
  
  UpdateBadgeNumRequest(Builder builder)
  {
    this(builder.baseinfo, builder.uid, builder.badgeNum);
    setBuilder(builder);
  }
  
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof UpdateBadgeNumRequest)) {
      return false;
    }
    UpdateBadgeNumRequest request = (UpdateBadgeNumRequest)object;
    return equals(this.baseinfo, request.baseinfo) && equals(this.uid, request.uid)
        && equals(this.badgeNum, request.badgeNum);
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      int baseHash = (this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37;
      // For example, null baseinfo, uid 7 and badgeNum 3 give (7 + 0) * 37 + 3 = 262.
      result = ((this.uid != null ? this.uid.hashCode() : 0) + baseHash) * 37
          + (this.badgeNum != null ? this.badgeNum.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder
    extends Message.Builder<UpdateBadgeNumRequest>
  {
    public Integer badgeNum;
    public MobRequestBase baseinfo;
    public Long uid;
  
    public Builder() {}
  
    public Builder(UpdateBadgeNumRequest request)
    {
      super(request);
      // A null source leaves every builder field null, so build would then fail on the required
      // uid and badgeNum.
      if (request == null) {
        return;
      }
      this.baseinfo = request.baseinfo;
      this.uid = request.uid;
      this.badgeNum = request.badgeNum;
    }
  
    public UpdateBadgeNumRequest build()
    {
      checkRequiredFields();
      return new UpdateBadgeNumRequest(this);
    }
  
    public Builder badgeNum(Integer badgeNum)
    {
      this.badgeNum = badgeNum;
      return this;
    }
  
    public Builder baseinfo(MobRequestBase baseinfo)
    {
      this.baseinfo = baseinfo;
      return this;
    }
  
    public Builder uid(Long uid)
    {
      this.uid = uid;
      return this;
    }
  }
}
