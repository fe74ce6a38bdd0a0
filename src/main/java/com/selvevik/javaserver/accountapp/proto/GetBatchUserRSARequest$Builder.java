package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetBatchUserRSARequest$Builder extends Message.Builder<GetBatchUserRSARequest>
{
  public MobRequestBase baseinfo;
  public Long uid;
  public List<Long> touids;

  public GetBatchUserRSARequest$Builder()
  {
  }

  public GetBatchUserRSARequest$Builder(GetBatchUserRSARequest paramGetBatchUserRSARequest)
  {
    super(paramGetBatchUserRSARequest);
    if (paramGetBatchUserRSARequest == null)
      return;
    this.baseinfo = paramGetBatchUserRSARequest.baseinfo;
    this.uid = paramGetBatchUserRSARequest.uid;
    // Copies the list, so edits made through the builder leave the source message unchanged.
    this.touids = paramGetBatchUserRSARequest.touids == null ? null : new ArrayList<>(paramGetBatchUserRSARequest.touids);
  }

  @Override
  public GetBatchUserRSARequest build()
  {
    // Throws when uid, a REQUIRED field, is still unset.
    checkRequiredFields();
    return new GetBatchUserRSARequest(this);
  }

  public GetBatchUserRSARequest$Builder baseinfo(MobRequestBase paramMobRequestBase)
  {
    this.baseinfo = paramMobRequestBase;
    return this;
  }

  public GetBatchUserRSARequest$Builder uid(Long paramLong)
  {
    this.uid = paramLong;
    return this;
  }

  public GetBatchUserRSARequest$Builder touids(List<Long> paramList)
  {
    // checkForNulls rejects a list that holds null elements.
    this.touids = checkForNulls(paramList);
    return this;
  }
}
