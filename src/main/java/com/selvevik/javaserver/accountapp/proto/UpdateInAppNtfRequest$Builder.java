package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateInAppNtfRequest$Builder
  extends Message.Builder<UpdateInAppNtfRequest>
{
  public Boolean enable;
  public MobRequestBase baseinfo;
  public Long uid;
  
  public UpdateInAppNtfRequest$Builder() {}
  
  public UpdateInAppNtfRequest$Builder(UpdateInAppNtfRequest request)
  {
    super(request);
    // A null source leaves every field null.
    if (request == null) {
      return;
    }
    this.baseinfo = request.baseinfo;
    this.uid = request.uid;
    this.enable = request.enable;
  }
  
  public UpdateInAppNtfRequest build()
  {
    // Throws while uid or enable is null. baseinfo may be left unset.
    checkRequiredFields();
    return new UpdateInAppNtfRequest(this);
  }
  
  public UpdateInAppNtfRequest$Builder baseinfo(MobRequestBase baseinfo)
  {
    this.baseinfo = baseinfo;
    return this;
  }
  
  public UpdateInAppNtfRequest$Builder enable(Boolean enable)
  {
    this.enable = enable;
    return this;
  }
  
  public UpdateInAppNtfRequest$Builder uid(Long uid)
  {
    this.uid = uid;
    return this;
  }
}
