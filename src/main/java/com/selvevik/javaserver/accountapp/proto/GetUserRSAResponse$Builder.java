package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;

public final class GetUserRSAResponse$Builder
  extends Message.Builder<GetUserRSAResponse>
{
  public Integer ret;
  public UserRSAPB userRSAPB;
  
  public GetUserRSAResponse$Builder() {}
  
  public GetUserRSAResponse$Builder(GetUserRSAResponse response)
  {
    super(response);
    if (response == null) {
      return;
    }
    this.ret = response.ret;
    // The copied builder shares the source message's UserRSAPB instance.
    this.userRSAPB = response.userRSAPB;
  }
  
  public GetUserRSAResponse build()
  {
    // Throws while ret is null. userRSAPB may be left unset.
    checkRequiredFields();
    return new GetUserRSAResponse(this);
  }
  
  public GetUserRSAResponse$Builder ret(Integer ret)
  {
    this.ret = ret;
    return this;
  }
  
  public GetUserRSAResponse$Builder userRSAPB(UserRSAPB userRSAPB)
  {
    this.userRSAPB = userRSAPB;
    return this;
  }
}
