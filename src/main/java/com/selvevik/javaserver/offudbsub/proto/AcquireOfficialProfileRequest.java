/*
 * Holds a request to fetch one official account's profile as an immutable Wire protobuf message.
 * It has an optional request header and two required 64-bit ids. A message comes either from the
 * public constructor, which stores the values as given, or from a Builder whose build method
 * rejects missing required fields before it constructs anything. Equality and hashing both cover
 * all three fields. The hash is worked out once and then kept in the hashCode field inherited from
 * Message.
 */
package com.selvevik.javaserver.offudbsub.proto;

public final class AcquireOfficialProfileRequest extends com.squareup.wire.Message {

  private static final long serialVersionUID = 0L;
  /**
   * The constructors never apply these defaults, so an id that was never set stays null in the
   * builder and in the message.
   */
  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_OID = 0L;

  @com.squareup.wire.ProtoField(tag = 1)
  public final zus.im.tcplogin.proto.MobRequestBase baseinfo;

  /**
   * 用户id
   */
  @com.squareup.wire.ProtoField(tag = 2, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Long uid;

  /**
   * 公众号id
   */
  @com.squareup.wire.ProtoField(tag = 3, type = com.squareup.wire.Message.Datatype.UINT64, label = com.squareup.wire.Message.Label.REQUIRED)
  public final Long oid;

  public AcquireOfficialProfileRequest(zus.im.tcplogin.proto.MobRequestBase baseinfo, Long uid, Long oid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.oid = oid;
  }

  private AcquireOfficialProfileRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.oid);
    // Copies the builder's unknown fields onto the message. The public constructor skips this
    // step.
    setBuilder(builder);
  }

  @Override public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof AcquireOfficialProfileRequest)) return false;
    AcquireOfficialProfileRequest o = (AcquireOfficialProfileRequest) obj;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(oid, o.oid);
  }

  @Override public int hashCode() {
    int result = hashCode;
    // Zero means not yet computed, so a message whose hash really is zero gets recomputed on every
    // call. Example: baseinfo null, uid 5, oid 7 gives 0, then 0*37+5=5, then 5*37+7=192.
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (oid != null ? oid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends com.squareup.wire.Message.Builder<AcquireOfficialProfileRequest> {

    public zus.im.tcplogin.proto.MobRequestBase baseinfo;
    public Long uid;
    public Long oid;

    public Builder() {
    }

    public Builder(AcquireOfficialProfileRequest message) {
      super(message);
      // A null source leaves every field null, the same as the no-argument constructor.
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.oid = message.oid;
    }

    public Builder baseinfo(zus.im.tcplogin.proto.MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    /**
     * 用户id
     */
    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    /**
     * 公众号id
     */
    public Builder oid(Long oid) {
      this.oid = oid;
      return this;
    }

    @Override
    public AcquireOfficialProfileRequest build() {
      // Throws if uid or oid is still null. baseinfo is optional and may stay null.
      checkRequiredFields();
      return new AcquireOfficialProfileRequest(this);
    }
  }
}
