/*
 * Immutable Wire message carrying an unsubscribe request: an optional MobRequestBase header plus
 * two required uint64 ids, uid and targetUid. Instances come either from the public constructor,
 * which does no checks, or from Builder. Builder's build() refuses a message missing uid or
 * targetUid, then hands its fields to the private constructor. equals and hashCode cover all three
 * fields, and the hash is cached in the inherited hashCode field.
 */
package com.selvevik.javaserver.useractive.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class UnsubscribeUserActiveRequest extends Message
{

  private static final long serialVersionUID = 0L;  
  /**
   * Defaults for absent fields under the Wire convention; neither constructor substitutes them, so
   * an unset field stays null.
   */
  public static final Long DEFAULT_UID = Long.valueOf(0L);
  public static final Long DEFAULT_TARGETUID = Long.valueOf(0L);
  @ProtoField(tag=1)
  public final MobRequestBase baseinfo;
  @ProtoField(label=Message.Label.REQUIRED, tag=2, type=Message.Datatype.UINT64)
  public final Long uid;
  @ProtoField(label=Message.Label.REQUIRED, tag=3, type=Message.Datatype.UINT64)
  public final Long targetUid;

  /**
   * Stores the arguments as given, including null, without checking the required fields.
   */
  public UnsubscribeUserActiveRequest(MobRequestBase baseinfo, Long uid, Long targetUid)
  {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.targetUid = targetUid;
  }

  private UnsubscribeUserActiveRequest(Builder builder)
  {
    // setBuilder must run after the field copy so that the unknown fields collected by the builder
    // travel with the new message.
    this(builder.baseinfo, builder.uid, builder.targetUid);
    setBuilder(builder);
  }

  public boolean equals(Object other)
  {
    if (other == this)
      return true;
    if (!(other instanceof UnsubscribeUserActiveRequest))
      return false;
    UnsubscribeUserActiveRequest request = (UnsubscribeUserActiveRequest)other;
    return (equals(this.baseinfo, request.baseinfo)) && (equals(this.uid, request.uid)) && (equals(this.targetUid, request.targetUid));
  }

  public int hashCode()
  {
    // A cached value of 0 means not yet computed, so a message whose hash really is 0 (all fields
    // null) recomputes it on every call.
    int result = this.hashCode;
    if (result == 0)
    {
      // Example: baseinfo null, uid 5, targetUid 7 gives (0*37+5)*37+7 = 192.
      result = ((this.baseinfo != null ? this.baseinfo.hashCode() : 0) * 37 + (this.uid != null ? this.uid.hashCode() : 0)) * 37 + (this.targetUid != null ? this.targetUid.hashCode() : 0);
      this.hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UnsubscribeUserActiveRequest>
  {
    public MobRequestBase baseinfo;
    public Long uid;
    public Long targetUid;

    public Builder()
    {
    }

    /**
     * Copies the fields of an existing message so it can be edited; a null request leaves every
     * field null.
     */
    public Builder(UnsubscribeUserActiveRequest request)
    {
      super(request);
      if (request == null)
        return;
      this.baseinfo = request.baseinfo;
      this.uid = request.uid;
      this.targetUid = request.targetUid;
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

    public Builder targetUid(Long targetUid)
    {
      this.targetUid = targetUid;
      return this;
    }

    public UnsubscribeUserActiveRequest build()
    {
      // Throws before construction when uid or targetUid is still null; baseinfo may stay unset.
      checkRequiredFields();
      return new UnsubscribeUserActiveRequest(this);
    }
  }
}
