/*
 * Pairs a required int result code with an optional single UserRSAPB as a Wire protobuf message.
 * Values enter through the public constructor or through Builder, whose build first checks that
 * ret is set. equals and hashCode cover both fields, and the hash is cached after first use.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetUserRSAResponse
  extends Message
{
  public static final Integer DEFAULT_RET = Integer.valueOf(0);
  private static final long serialVersionUID = 0L;
  @ProtoField(tag=1, type=Message.Datatype.INT32, label=Message.Label.REQUIRED)
  public final Integer ret;
  @ProtoField(tag=2)
  public final UserRSAPB userRSAPB;
  
  public GetUserRSAResponse(Integer ret, UserRSAPB userRSAPB)
  {
    this.ret = ret;
    this.userRSAPB = userRSAPB;
  }
  
  GetUserRSAResponse(Builder builder)
  {
    this(builder.ret, builder.userRSAPB);
    setBuilder(builder);
  }
  
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof GetUserRSAResponse)) {
      return false;
    }
    GetUserRSAResponse response = (GetUserRSAResponse)object;
    return equals(this.ret, response.ret) && equals(this.userRSAPB, response.userRSAPB);
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      // For example, ret 0 with no userRSAPB gives 0. That is also the empty-cache marker, so this
      // hash is recomputed on every call.
      result = (this.ret != null ? this.ret.hashCode() : 0) * 37
          + (this.userRSAPB != null ? this.userRSAPB.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder
    extends Message.Builder<GetUserRSAResponse>
  {
    public Integer ret;
    public UserRSAPB userRSAPB;
  
    public Builder() {}
  
    public Builder(GetUserRSAResponse response)
    {
      super(response);
      if (response == null) {
        return;
      }
      this.ret = response.ret;
      // The builder shares the same UserRSAPB instance as the source message instead of copying
      // it.
      this.userRSAPB = response.userRSAPB;
    }
  
    public GetUserRSAResponse build()
    {
      checkRequiredFields();
      return new GetUserRSAResponse(this);
    }
  
    public Builder ret(Integer ret)
    {
      this.ret = ret;
      return this;
    }
  
    public Builder userRSAPB(UserRSAPB userRSAPB)
    {
      this.userRSAPB = userRSAPB;
      return this;
    }
  }
}
