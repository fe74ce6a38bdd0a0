/*
 * Holds uid, touid, an optional touidrsaversion and optional MobRequestBase context as a Wire
 * protobuf message. Builder collects the fields, and build rejects a missing uid or touid before
 * calling the package-private constructor. The public constructor accepts any values, including
 * nulls. equals compares all four fields null-safely, and hashCode folds them together with
 * multiplier 37 and caches the result.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class GetUserRSARequest
  extends Message
{
  public static final Long DEFAULT_TOUID = Long.valueOf(0L);
  public static final Long DEFAULT_TOUIDRSAVERSION = Long.valueOf(0L);
  public static final Long DEFAULT_UID = Long.valueOf(0L);
  private static final long serialVersionUID = 0L;
  /**
   * Declaration order differs from tag order. Fields are identified on the wire by tag number, so
   * the tags must not be renumbered.
   */
  @ProtoField(tag=1)
  public final MobRequestBase baseinfo;
  /**
   * UINT64 is held in a signed Long, so values above Long.MAX_VALUE show up here as negative
   * numbers.
   */
  @ProtoField(tag=4, type=Message.Datatype.UINT64)
  public final Long touidrsaversion;
  @ProtoField(tag=2, type=Message.Datatype.UINT64, label=Message.Label.REQUIRED)
  public final Long uid;
  @ProtoField(tag=3, type=Message.Datatype.UINT64, label=Message.Label.REQUIRED)
  public final Long touid;
  
  public GetUserRSARequest(MobRequestBase baseinfo, Long uid, Long touid, Long touidrsaversion)
  {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.touid = touid;
    this.touidrsaversion = touidrsaversion;
  }
  
  GetUserRSARequest(Builder builder)
  {
    this(builder.baseinfo, builder.uid, builder.touid, builder.touidrsaversion);
    setBuilder(builder);
  }
  
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof GetUserRSARequest)) {
      return false;
    }
    GetUserRSARequest request = (GetUserRSARequest)object;
    return equals(this.baseinfo, request.baseinfo) && equals(this.uid, request.uid)
        && equals(this.touid, request.touid) && equals(this.touidrsaversion, request.touidrsaversion);
  }
  
  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      int baseHash = (this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37;
      int uidHash = ((this.uid != null ? this.uid.hashCode() : 0) + baseHash) * 37;
      // For example, null baseinfo, uid 1, touid 2 and a null version give uidHash 37, then (2 +
      // 37) * 37 + 0 = 1443.
      result = ((this.touid != null ? this.touid.hashCode() : 0) + uidHash) * 37
          + (this.touidrsaversion != null ? this.touidrsaversion.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder
    extends Message.Builder<GetUserRSARequest>
  {
    public MobRequestBase baseinfo;
    public Long touid;
    public Long touidrsaversion;
    public Long uid;
  
    public Builder() {}
  
    public Builder(GetUserRSARequest request)
    {
      super(request);
      if (request == null) {
        return;
      }
      this.baseinfo = request.baseinfo;
      this.uid = request.uid;
      this.touid = request.touid;
      this.touidrsaversion = request.touidrsaversion;
    }
  
    public GetUserRSARequest build()
    {
      // Fails if uid or touid is still null. baseinfo and touidrsaversion are optional and may
      // stay unset.
      checkRequiredFields();
      return new GetUserRSARequest(this);
    }
  
    public Builder baseinfo(MobRequestBase baseinfo)
    {
      this.baseinfo = baseinfo;
      return this;
    }
  
    public Builder touid(Long touid)
    {
      this.touid = touid;
      return this;
    }
  
    public Builder touidrsaversion(Long touidrsaversion)
    {
      this.touidrsaversion = touidrsaversion;
      return this;
    }
  
    public Builder uid(Long uid)
    {
      this.uid = uid;
      return this;
    }
  }
}
