/*
 * Carries a required int result code and a list of UserRSAPB entries as a Wire protobuf message.
 * Instances come from the public constructor or from Builder.build, which first checks that ret is
 * set. Both routes store the list through immutableCopyOf rather than as given. equals and
 * hashCode both cover the two fields, and the hash is cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GetBatchUserRSAResponse
  extends Message
{
  /**
   * The constructor does not fall back to this value, so a null ret stays null.
   */
  public static final Integer DEFAULT_RET = Integer.valueOf(0);
  public static final List<UserRSAPB> DEFAULT_USERRSAPBLIST = Collections.emptyList();
  private static final long serialVersionUID = 0L;
  @ProtoField(tag=1, type=Message.Datatype.INT32, label=Message.Label.REQUIRED)
  public final Integer ret;
  @ProtoField(tag=2, messageType=UserRSAPB.class, label=Message.Label.REPEATED)
  public final List<UserRSAPB> userRSAPBList;
  
  public GetBatchUserRSAResponse(Integer ret, List<UserRSAPB> list)
  {
    this.ret = ret;
    this.userRSAPBList = immutableCopyOf(list);
  }
  
  GetBatchUserRSAResponse(Builder builder)
  {
    this(builder.ret, builder.userRSAPBList);
    setBuilder(builder);
  }
  
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof GetBatchUserRSAResponse)) {
      return false;
    }
    GetBatchUserRSAResponse response = (GetBatchUserRSAResponse)object;
    return equals(this.ret, response.ret) && equals(this.userRSAPBList, response.userRSAPBList);
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      int retHash = (this.ret != null ? this.ret.hashCode() : 0) * 37;
      // A null list contributes 1 rather than 0. For example, ret 5 and an empty list give 5 * 37
      // + 1 = 186. A result of 0 is recomputed on every call, because 0 marks the cache as empty.
      result = (this.userRSAPBList != null ? this.userRSAPBList.hashCode() : 1) + retHash;
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder
    extends Message.Builder<GetBatchUserRSAResponse>
  {
    public Integer ret;
    public List<UserRSAPB> userRSAPBList;
  
    public Builder() {}
  
    public Builder(GetBatchUserRSAResponse response)
    {
      super(response);
      if (response == null) {
        return;
      }
      this.ret = response.ret;
      // A new ArrayList is made here so that edits through the builder do not reach the source
      // message's list.
      this.userRSAPBList = response.userRSAPBList == null ? null : new ArrayList<>(response.userRSAPBList);
    }
  
    public GetBatchUserRSAResponse build()
    {
      checkRequiredFields();
      return new GetBatchUserRSAResponse(this);
    }
  
    public Builder ret(Integer ret)
    {
      this.ret = ret;
      return this;
    }
  
    public Builder userRSAPBList(List<UserRSAPB> list)
    {
      this.userRSAPBList = checkForNulls(list);
      return this;
    }
  }
}
