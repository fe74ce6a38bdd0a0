package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetUserRSARequest$Builder
  extends Message.Builder<GetUserRSARequest>
{
  public MobRequestBase baseinfo;
  public Long touid;
  public Long touidrsaversion;
  public Long uid;
  
  public GetUserRSARequest$Builder() {}
  
  public GetUserRSARequest$Builder(GetUserRSARequest request)
  {
    super(request);
    // A null source leaves every field null.
    if (request == null) {
      return;
    }
    this.baseinfo = request.baseinfo;
    this.uid = request.uid;
    this.touid = request.touid;
    this.touidrsaversion = request.touidrsaversion;
  }
  
  public GetUserRSARequest build()
  {
    // Throws while uid or touid is null. baseinfo and touidrsaversion may be left unset.
    checkRequiredFields();
    return new GetUserRSARequest(this);
  }
  
  public GetUserRSARequest$Builder baseinfo(MobRequestBase baseinfo)
  {
    this.baseinfo = baseinfo;
    return this;
  }
  
  public GetUserRSARequest$Builder touid(Long touid)
  {
    this.touid = touid;
    return this;
  }
  
  public GetUserRSARequest$Builder touidrsaversion(Long touidrsaversion)
  {
    this.touidrsaversion = touidrsaversion;
    return this;
  }
  
  public GetUserRSARequest$Builder uid(Long uid)
  {
    this.uid = uid;
    return this;
  }
}
