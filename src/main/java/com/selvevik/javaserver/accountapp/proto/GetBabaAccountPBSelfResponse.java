/*
 * Immutable response holding a required result code and an optional account profile, exchanged
 * through the Wire protobuf runtime. A Builder gathers ret and profile, and build() throws if ret
 * is still null before constructing the message; the public constructor skips that check. Equality
 * and the cached hash cover both fields, the profile's part depending on BabaAccountPB's own
 * equals and hashCode.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GetBabaAccountPBSelfResponse
  extends Message
{
  /**
   * Default for ret; it is not substituted automatically, so an absent ret is null.
   */
  public static final Integer DEFAULT_RET = Integer.valueOf(0);
  @ProtoField(tag=2)
  public final BabaAccountPB profile;
  @ProtoField(label=Message.Label.REQUIRED, tag=1, type=Message.Datatype.INT32)
  public final Integer ret;
  
  public GetBabaAccountPBSelfResponse(Integer ret, BabaAccountPB profile)
  {
    this.ret = ret;
    this.profile = profile;
  }
  
  GetBabaAccountPBSelfResponse(Builder builder)
  {
    this(builder.ret, builder.profile);
    setBuilder(builder);
  }
  
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    if (!(o instanceof GetBabaAccountPBSelfResponse)) {
      return false;
    }
    GetBabaAccountPBSelfResponse other = (GetBabaAccountPBSelfResponse)o;
    return (equals(this.ret, other.ret)) && (equals(this.profile, other.profile));
  }
  
  /**
   * Result is ret's hash times 37 plus the profile hash, with null as 0, so ret 2 and no profile
   * gives 74; a zero result is recomputed each call.
   */
  public int hashCode()
  {
    int i = this.hashCode;
    int j = i;
    if (i == 0)
    {
      if (this.ret != null) {
        i = this.ret.hashCode();
      } else {
        i = 0;
      }
      j = i * 37;
      if (this.profile != null) {
        i = this.profile.hashCode();
      } else {
        i = 0;
      }
      this.hashCode = (j + i);
      j = this.hashCode;
    }
    return j;
  }

  public static final class Builder extends Message.Builder<GetBabaAccountPBSelfResponse> {

      public BabaAccountPB profile;
      public Integer ret;

      public Builder() {
      }

      public Builder(GetBabaAccountPBSelfResponse message) {
          super(message);
          if (message == null) return;
          this.ret = message.ret;
          this.profile = message.profile;
      }

      public Builder ret(Integer ret) {
          this.ret = ret;
          return this;
      }

      public Builder profile(BabaAccountPB profile) {
          this.profile = profile;
          return this;
      }

      @Override
      public GetBabaAccountPBSelfResponse build() {
          checkRequiredFields();
          return new GetBabaAccountPBSelfResponse(this);
      }
  }
}
