/*
 * Immutable Wire message answering an unsubscribe request with one required int32 result code,
 * ret. Builder collects ret and build() rejects a missing value; equals and hashCode depend only
 * on ret, with the hash cached after first use.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class UnsubscribeUserActiveResponse extends Message
{

  private static final long serialVersionUID = 0L;  
  /**
   * Wire default for ret; it is not applied here, so a message made through the public constructor
   * without ret keeps null.
   */
  public static final Integer DEFAULT_RET = Integer.valueOf(0);
  @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.INT32)
  public final Integer ret;

  public UnsubscribeUserActiveResponse(Integer ret)
  {
    this.ret = ret;
  }

  private UnsubscribeUserActiveResponse(Builder builder)
  {
    this(builder.ret);
    setBuilder(builder);
  }

  public boolean equals(Object other)
  {
    if (other == this)
      return true;
    if (!(other instanceof UnsubscribeUserActiveResponse))
      return false;
    return equals(this.ret, ((UnsubscribeUserActiveResponse)other).ret);
  }

  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      // An Integer hashes to its own value, so ret 0 or null yields 0, and since 0 marks an empty
      // cache it is recomputed on every call.
      result = this.ret != null ? this.ret.hashCode() : 0;
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UnsubscribeUserActiveResponse>
  {
    public Integer ret;

    public Builder()
    {
    }

    public Builder(UnsubscribeUserActiveResponse response)
    {
      super(response);
      if (response == null)
        return;
      this.ret = response.ret;
    }

    public Builder ret(Integer ret)
    {
      this.ret = ret;
      return this;
    }

    public UnsubscribeUserActiveResponse build()
    {
      // ret is required, so building without it throws instead of producing a response.
      checkRequiredFields();
      return new UnsubscribeUserActiveResponse(this);
    }
  }
}
