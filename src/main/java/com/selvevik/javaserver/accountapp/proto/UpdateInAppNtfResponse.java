/*
 * Wraps one required int result code as a Wire protobuf message, and equals and hashCode depend on
 * that code alone. The private constructor copies ret from an UpdateInAppNtfResponse$Builder, then
 * hands the builder to setBuilder.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UpdateInAppNtfResponse
  extends Message
{
  public static final Integer DEFAULT_RET = Integer.valueOf(0);
  private static final long serialVersionUID = 0L;
  @ProtoField(tag=1, type=Message.Datatype.INT32, label=Message.Label.REQUIRED)
  public final Integer ret;
  
  public UpdateInAppNtfResponse(Integer ret)
  {
    this.ret = ret;
  }
  
  private UpdateInAppNtfResponse(UpdateInAppNtfResponse$Builder builder)
  {
    this(builder.ret);
    setBuilder(builder);
  }
  
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof UpdateInAppNtfResponse)) {
      return false;
    }
    return equals(this.ret, ((UpdateInAppNtfResponse)object).ret);
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      // Integer hashes equal their value, so ret 3 gives 3. Ret 0 or null gives 0, which is never
      // kept as cached and is recomputed on each call.
      result = this.ret != null ? this.ret.hashCode() : 0;
      this.hashCode = result;
    }
    return result;
  }
}
