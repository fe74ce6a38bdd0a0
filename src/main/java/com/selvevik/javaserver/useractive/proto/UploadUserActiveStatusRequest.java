/*
 * Immutable Wire message reporting a user's own active status: an optional MobRequestBase header,
 * a required uint64 uid and a required int32 activeStatus. The Builder gathers the fields, and
 * build() checks that uid and activeStatus are set. It then passes everything to the private
 * constructor, which also keeps the builder's unknown fields. Equality and the cached hash both
 * cover all three fields in declaration order.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UploadUserActiveStatusRequest extends Message
{

  private static final long serialVersionUID = 0L;  
  public static final Long DEFAULT_UID = Long.valueOf(0L);
  /**
   * activeStatus is carried as any int32 without range checks; this class gives no meaning to
   * particular values.
   */
  public static final Integer DEFAULT_ACTIVESTATUS = Integer.valueOf(0);
  @ProtoField(tag=1)
  public final MobRequestBase baseinfo;
  /**
   * uint64 is held in a signed Long, so ids above Long.MAX_VALUE read back as negative numbers.
   */
  @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.UINT64)
  public final Long uid;
  @ProtoField(label=Message.Label.REQUIRED, tag=3, type=Message.Datatype.INT32)
  public final Integer activeStatus;

  public UploadUserActiveStatusRequest(MobRequestBase baseinfo, Long uid, Integer activeStatus)
  {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.activeStatus = activeStatus;
  }

  private UploadUserActiveStatusRequest(Builder builder)
  {
    // The fields are copied first through the public constructor; setBuilder then attaches the
    // unknown fields.
    this(builder.baseinfo, builder.uid, builder.activeStatus);
    setBuilder(builder);
  }

  public boolean equals(Object other)
  {
    if (other == this)
      return true;
    if (!(other instanceof UploadUserActiveStatusRequest))
      return false;
    UploadUserActiveStatusRequest request = (UploadUserActiveStatusRequest)other;
    return (equals(this.baseinfo, request.baseinfo)) && (equals(this.uid, request.uid)) && (equals(this.activeStatus, request.activeStatus));
  }

  public int hashCode()
  {
    int result = this.hashCode;
    if (result == 0)
    {
      // Example: baseinfo null, uid 10, activeStatus 1 gives (0*37+10)*37+1 = 371, which is stored
      // so later calls skip the arithmetic unless the result came out 0.
      result = ((this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37 + (this.uid != null ? this.uid.hashCode() : 0)) * 37 + (this.activeStatus != null ? this.activeStatus.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UploadUserActiveStatusRequest>
  {
    public MobRequestBase baseinfo;
    public Long uid;
    public Integer activeStatus;

    public Builder()
    {
    }

    /**
     * Starts from an existing message to make a modified copy; the MobRequestBase reference is
     * shared with the source message, not cloned.
     */
    public Builder(UploadUserActiveStatusRequest request)
    {
      super(request);
      if (request == null)
        return;
      this.baseinfo = request.baseinfo;
      this.uid = request.uid;
      this.activeStatus = request.activeStatus;
    }

    public Builder baseinfo(MobRequestBase baseinfo)
    {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid)
    {
      this.uid = uid;
      return this;
    }

    public Builder activeStatus(Integer activeStatus)
    {
      this.activeStatus = activeStatus;
      return this;
    }

    public UploadUserActiveStatusRequest build()
    {
      // A missing uid or activeStatus makes this throw.
      checkRequiredFields();
      return new UploadUserActiveStatusRequest(this);
    }
  }
}
