package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateBadgeNumRequest$Builder
  extends Message.Builder<UpdateBadgeNumRequest>
{
  public Integer badgeNum;
  public MobRequestBase baseinfo;
  public Long uid;
  
  public UpdateBadgeNumRequest$Builder() {}
  
  public UpdateBadgeNumRequest$Builder(UpdateBadgeNumRequest request)
  {
    super(request);
    // A null source leaves every field null.
    if (request == null) {
      return;
    }
    this.baseinfo = request.baseinfo;
    this.uid = request.uid;
    this.badgeNum = request.badgeNum;
  }
  
  public UpdateBadgeNumRequest build()
  {
    // Throws while uid or badgeNum is null. baseinfo may be left unset.
    checkRequiredFields();
    return new UpdateBadgeNumRequest(this);
  }
  
  public UpdateBadgeNumRequest$Builder badgeNum(Integer badgeNum)
  {
    this.badgeNum = badgeNum;
    return this;
  }
  
  public UpdateBadgeNumRequest$Builder baseinfo(MobRequestBase baseinfo)
  {
    this.baseinfo = baseinfo;
    return this;
  }
  
  public UpdateBadgeNumRequest$Builder uid(Long uid)
  {
    this.uid = uid;
    return this;
  }
}
