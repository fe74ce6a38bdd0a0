/*
 * Immutable response message with two required fields, a result code and a flag named allow_show,
 * and an optional last-seen time, encoded through the Wire protobuf runtime. Builder.build()
 * throws when ret or allow_show is null and otherwise passes the builder to the package-private
 * constructor, while the public constructor stores whatever it is given. equals compares all three
 * fields and hashCode folds them in tag order into the cached hash.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetLastSeenTimeResponse
  extends Message
{
  /**
   * Declared defaults; none are applied by these constructors, so unset fields remain null.
   */
  public static final Boolean DEFAULT_ALLOW_SHOW = Boolean.valueOf(false);
  public static final Long DEFAULT_LASTSEENTIME = Long.valueOf(0L);
  public static final Integer DEFAULT_RET = Integer.valueOf(0);
  /**
   * Required, so build() fails when this is unset, unlike the optional lastSeenTime.
   */
  @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.BOOL)
  public final Boolean allow_show;
  @ProtoField(tag=3, type=Message.Datatype.UINT64)
  public final Long lastSeenTime;
  @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.INT32)
  public final Integer ret;
  
  public GetLastSeenTimeResponse(Integer ret, Boolean allow_show, Long lastSeenTime)
  {
    this.ret = ret;
    this.allow_show = allow_show;
    this.lastSeenTime = lastSeenTime;
  }
  
  GetLastSeenTimeResponse(Builder builder)
  {
    this(builder.ret, builder.allow_show, builder.lastSeenTime);
    setBuilder(builder);
  }
  
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof GetLastSeenTimeResponse)) {
      return false;
    }
    GetLastSeenTimeResponse other = (GetLastSeenTimeResponse)o;
    return (equals(this.ret, other.ret))
        && (equals(this.allow_show, other.allow_show))
        && (equals(this.lastSeenTime, other.lastSeenTime));
  }
  
  /**
   * Here j starts as ret's hash and i picks up allow_show's. Example: ret 0, allow_show false
   * (hash 1237), lastSeenTime null gives (0 + 1237)*37 + 0 = 45769.
   */
  public int hashCode()
  {
    int i = this.hashCode;
    int j = i;
    if (i == 0)
    {
      if (this.ret != null) {
        j = this.ret.hashCode();
      } else {
        j = 0;
      }
      j *= 37;
      if (this.allow_show != null) {
        i = this.allow_show.hashCode();
      } else {
        i = 0;
      }
      i = (j + i) * 37;
      if (this.lastSeenTime != null) {
        j = this.lastSeenTime.hashCode();
      } else {
        j = 0;
      }
      this.hashCode = (j + i);
      j = this.hashCode;
    }
    return j;
  }

  public static final class Builder extends Message.Builder<GetLastSeenTimeResponse> {

      public Boolean allow_show;
      public Long lastSeenTime;
      public Integer ret;

      public Builder() {
      }

      public Builder(GetLastSeenTimeResponse message) {
          super(message);
          if (message == null) return;
          this.ret = message.ret;
          this.allow_show = message.allow_show;
          this.lastSeenTime = message.lastSeenTime;
      }

      public Builder ret(Integer ret) {
          this.ret = ret;
          return this;
      }

      public Builder allow_show(Boolean allow_show) {
          this.allow_show = allow_show;
          return this;
      }

      public Builder lastSeenTime(Long lastSeenTime) {
          this.lastSeenTime = lastSeenTime;
          return this;
      }

      @Override
      public GetLastSeenTimeResponse build() {
          checkRequiredFields();
          return new GetLastSeenTimeResponse(this);
      }
  }
}
