/*
 * Carries a user id and a required on/off flag, plus optional MobRequestBase context, as a Wire
 * protobuf message. Builder gathers the fields, and build checks that uid and enable are present.
 * The public constructor accepts them unchecked. equals compares all three fields, and hashCode
 * combines them with multiplier 37 and caches the result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UpdateInAppNtfRequest
  extends Message
{
  /**
   * The constructor does not use this, so an unset enable stays null, which equals treats as
   * different from false.
   */
  public static final Boolean DEFAULT_ENABLE = Boolean.valueOf(false);
  public static final Long DEFAULT_UID = Long.valueOf(0L);
  private static final long serialVersionUID = 0L;
  @ProtoField(tag=3, type=Message.Datatype.BOOL, label=Message.Label.REQUIRED)
  public final Boolean enable;
  @ProtoField(tag=1)
  public final MobRequestBase baseinfo;
  /**
   * UINT64 is held in a signed Long, so ids above Long.MAX_VALUE appear negative.
   */
  @ProtoField(tag=2, type=Message.Datatype.UINT64, label=Message.Label.REQUIRED)
  public final Long uid;
  
  public UpdateInAppNtfRequest(MobRequestBase baseinfo, Long uid, Boolean enable)
  {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.enable = enable;
  }
  
  UpdateInAppNtfRequest(Builder builder)
  {
    this(builder.baseinfo, builder.uid, builder.enable);
    setBuilder(builder);
  }
  
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof UpdateInAppNtfRequest)) {
      return false;
    }
    UpdateInAppNtfRequest request = (UpdateInAppNtfRequest)object;
    return equals(this.baseinfo, request.baseinfo) && equals(this.uid, request.uid)
        && equals(this.enable, request.enable);
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      int baseHash = (this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37;
      // Boolean hashes are 1231 for true and 1237 for false. For example, null baseinfo, uid 1 and
      // enable true give 1 * 37 + 1231 = 1268.
      result = ((this.uid != null ? this.uid.hashCode() : 0) + baseHash) * 37
          + (this.enable != null ? this.enable.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder
    extends Message.Builder<UpdateInAppNtfRequest>
  {
    public Boolean enable;
    public MobRequestBase baseinfo;
    public Long uid;
  
    public Builder() {}
  
    public Builder(UpdateInAppNtfRequest request)
    {
      super(request);
      // A null source returns here and leaves every builder field null, so build would then fail
      // on uid and enable.
      if (request == null) {
        return;
      }
      this.baseinfo = request.baseinfo;
      this.uid = request.uid;
      this.enable = request.enable;
    }
  
    public UpdateInAppNtfRequest build()
    {
      checkRequiredFields();
      return new UpdateInAppNtfRequest(this);
    }
  
    public Builder baseinfo(MobRequestBase baseinfo)
    {
      this.baseinfo = baseinfo;
      return this;
    }
  
    public Builder enable(Boolean enable)
    {
      this.enable = enable;
      return this;
    }
  
    public Builder uid(Long uid)
    {
      this.uid = uid;
      return this;
    }
  }
}
