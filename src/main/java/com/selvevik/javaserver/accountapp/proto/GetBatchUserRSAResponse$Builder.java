package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.List;

public final class GetBatchUserRSAResponse$Builder
  extends Message.Builder<GetBatchUserRSAResponse>
{
  public Integer ret;
  public List<UserRSAPB> userRSAPBList;
  
  public GetBatchUserRSAResponse$Builder() {}
  
  public GetBatchUserRSAResponse$Builder(GetBatchUserRSAResponse response)
  {
    super(response);
    // A null source gives an empty builder, but super still receives the null.
    if (response == null) {
      return;
    }
    this.ret = response.ret;
    this.userRSAPBList = response.userRSAPBList == null ? null : new ArrayList<>(response.userRSAPBList);
  }
  
  public GetBatchUserRSAResponse build()
  {
    // Throws while ret, the only required field, is still null. The list may stay unset.
    checkRequiredFields();
    return new GetBatchUserRSAResponse(this);
  }
  
  public GetBatchUserRSAResponse$Builder ret(Integer ret)
  {
    this.ret = ret;
    return this;
  }
  
  public GetBatchUserRSAResponse$Builder userRSAPBList(List<UserRSAPB> list)
  {
    // checkForNulls rejects a list with null elements when it is set, not later at build time.
    this.userRSAPBList = checkForNulls(list);
    return this;
  }
}
