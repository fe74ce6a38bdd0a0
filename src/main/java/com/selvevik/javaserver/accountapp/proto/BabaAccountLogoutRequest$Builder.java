package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import zus.im.tcplogin.proto.MobRequestBase;

/**
 * Mutable builder; each setter returns this for chaining, and build() checks required fields.
 */
public final class BabaAccountLogoutRequest$Builder extends Message.Builder<BabaAccountLogoutRequest>
{
  public Integer app_type;
  public MobRequestBase baseinfo;
  public Integer device_type;
  public Long uid;

  public BabaAccountLogoutRequest$Builder()
  {
  }

  /**
   * A null source gives an empty builder. Otherwise fields are copied by reference, so baseinfo is
   * shared with the source.
   */
  public BabaAccountLogoutRequest$Builder(BabaAccountLogoutRequest paramBabaAccountLogoutRequest)
  {
    super(paramBabaAccountLogoutRequest);
    if (paramBabaAccountLogoutRequest == null)
      return;
    this.baseinfo = paramBabaAccountLogoutRequest.baseinfo;
    this.uid = paramBabaAccountLogoutRequest.uid;
    this.device_type = paramBabaAccountLogoutRequest.device_type;
    this.app_type = paramBabaAccountLogoutRequest.app_type;
  }

  @Override
  public BabaAccountLogoutRequest build()
  {
    // Throws when uid, a REQUIRED field, is still unset.
    checkRequiredFields();
    return new BabaAccountLogoutRequest(this);
  }

  public BabaAccountLogoutRequest$Builder baseinfo(MobRequestBase paramMobRequestBase)
  {
    this.baseinfo = paramMobRequestBase;
    return this;
  }

  public BabaAccountLogoutRequest$Builder uid(Long paramLong)
  {
    this.uid = paramLong;
    return this;
  }

  public BabaAccountLogoutRequest$Builder device_type(Integer paramInteger)
  {
    this.device_type = paramInteger;
    return this;
  }

  public BabaAccountLogoutRequest$Builder app_type(Integer paramInteger)
  {
    this.app_type = paramInteger;
    return this;
  }
}
