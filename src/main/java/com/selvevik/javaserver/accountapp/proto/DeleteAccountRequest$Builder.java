package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

public final class DeleteAccountRequest$Builder extends Message.Builder<DeleteAccountRequest>
{
  public MobRequestBase baseinfo;
  public Long uid;

  public DeleteAccountRequest$Builder()
  {
  }

  /**
   * A null source gives an empty builder; otherwise both fields are copied by reference.
   */
  public DeleteAccountRequest$Builder(DeleteAccountRequest paramDeleteAccountRequest)
  {
    super(paramDeleteAccountRequest);
    if (paramDeleteAccountRequest == null)
      return;
    this.baseinfo = paramDeleteAccountRequest.baseinfo;
    this.uid = paramDeleteAccountRequest.uid;
  }

  @Override
  public DeleteAccountRequest build()
  {
    // Throws when uid, a REQUIRED field, is still unset.
    checkRequiredFields();
    return new DeleteAccountRequest(this);
  }

  public DeleteAccountRequest$Builder baseinfo(MobRequestBase paramMobRequestBase)
  {
    this.baseinfo = paramMobRequestBase;
    return this;
  }

  public DeleteAccountRequest$Builder uid(Long paramLong)
  {
    this.uid = paramLong;
    return this;
  }
}
