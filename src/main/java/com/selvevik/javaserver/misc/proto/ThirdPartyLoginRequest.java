/*
 * Immutable Wire protobuf request holding an optional nested MobRequestBase (tag 1) and two
 * required UINT64 values, uid (tag 2) and app_id (tag 3). Callers fill the Builder and call
 * build(), which rejects the message if uid or app_id is still null. The private constructor then
 * copies the builder's values and passes the builder to setBuilder. equals and hashCode cover all
 * three fields.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

public final class ThirdPartyLoginRequest extends Message {

  public static final Long DEFAULT_UID = 0L;
  public static final Long DEFAULT_APP_ID = 0L;

  private static final long serialVersionUID = 0L;

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  /**
   * UINT64 is held in a signed Long, so wire values above Long.MAX_VALUE appear negative here.
   */
  @ProtoField(tag = 2, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long          uid;

  @ProtoField(tag = 3, type = Datatype.UINT64, label = Label.REQUIRED)
  public final Long          app_id;

  public ThirdPartyLoginRequest(MobRequestBase baseinfo, Long uid, Long app_id) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.app_id = app_id;
  }

  private ThirdPartyLoginRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.app_id);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this)
      return true;

    if (!(other instanceof ThirdPartyLoginRequest))
      return false;

    final ThirdPartyLoginRequest o = (ThirdPartyLoginRequest) other;
    // baseinfo is compared through its own equals, so two requests whose base objects are distinct
    // but equal are themselves equal.
    return equals(baseinfo, o.baseinfo) && equals(uid, o.uid) && equals(app_id, o.app_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The fields combine as ((b*37)+u)*37+a, with null counting as 0. For example, null
      // baseinfo, uid=2 and app_id=3 give (0*37+2)*37+3=77.
      int hash = (baseinfo != null ? baseinfo.hashCode() : 0);
      hash = hash * 37 + (uid != null ? uid.hashCode() : 0);
      hash = hash * 37 + (app_id != null ? app_id.hashCode() : 0);
      hashCode = hash;
    }
    return hashCode;
  }

  public static final class Builder extends Message.Builder<ThirdPartyLoginRequest> {
    public MobRequestBase baseinfo;
    public Long           uid;
    public Long           app_id;

    public Builder() {
      super();
    }

    public Builder(ThirdPartyLoginRequest message) {
      super(message);
      if (message == null)
        return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.app_id = message.app_id;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder app_id(Long app_id) {
      this.app_id = app_id;
      return this;
    }

    @Override
    public ThirdPartyLoginRequest build() {
      checkRequiredFields();
      return new ThirdPartyLoginRequest(this);
    }
  }
}
