/*
 * Carries a request to publish an anonymous investigation: an optional MobRequestBase header, then
 * a required user id, text description and uuid. The Builder gathers these, and build checks the
 * three required fields before the private constructor passes them to the public one and attaches
 * the builder's unknown fields. equals and the cached hash cover all four fields, the header
 * included.
 */
package com.selvevik.javaserver.misc.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PublishAnonymousInvestigationRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final String DEFAULT_DESCRIPTION = "";
  public static final String DEFAULT_UUID = "";

  /**
   * With no label the header is optional, and it is the only field that build does not require.
   */
  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  /**
   * 用户ID
   */
  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  /**
   * 文字描述
   */
  @ProtoField(tag = 3, type = STRING, label = REQUIRED)
  public final String description;

  /**
   * uuid
   */
  @ProtoField(tag = 4, type = STRING, label = REQUIRED)
  public final String uuid;

  public PublishAnonymousInvestigationRequest(MobRequestBase baseinfo, Long uid, String description, String uuid) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.description = description;
    this.uuid = uuid;
  }

  private PublishAnonymousInvestigationRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.description, builder.uuid);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof PublishAnonymousInvestigationRequest)) return false;
    PublishAnonymousInvestigationRequest other = (PublishAnonymousInvestigationRequest) o;
    return equals(baseinfo, other.baseinfo)
        && equals(uid, other.uid)
        && equals(description, other.description)
        && equals(uuid, other.uuid);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Example: a null baseinfo, uid 1, and description and uuid both "" give 0, then 0*37+1=1,
      // then 1*37+0=37, then 37*37+0=1369.
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (description != null ? description.hashCode() : 0);
      result = result * 37 + (uuid != null ? uuid.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<PublishAnonymousInvestigationRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public String description;
    public String uuid;

    public Builder() {
    }

    /**
     * The copy assigns the same baseinfo object, so the builder and the source message share that
     * header.
     */
    public Builder(PublishAnonymousInvestigationRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.description = message.description;
      this.uuid = message.uuid;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    /**
     * 用户ID
     */
    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    /**
     * 文字描述
     */
    public Builder description(String description) {
      this.description = description;
      return this;
    }

    /**
     * uuid
     */
    public Builder uuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    @Override
    public PublishAnonymousInvestigationRequest build() {
      // Throws while uid, description or uuid is null.
      checkRequiredFields();
      return new PublishAnonymousInvestigationRequest(this);
    }
  }
}
