/*
 * Describes a request to set a user's avatar link, as an immutable Wire protobuf message. It has
 * an optional MobRequestBase in tag 1, a required uint64 uid in tag 2 and a required avatarUrl
 * string in tag 3. The Builder gathers values with chained setters, and build() rejects any null
 * required field. The private constructor then copies the values and keeps the builder's unknown
 * fields.
 */
package com.selvevik.javaserver.accountapp.proto;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import zus.im.tcplogin.proto.MobRequestBase;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Datatype.UINT64;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class UpdateAvatarRequest extends Message {

  private static final long serialVersionUID = 0L;

  public static final Long DEFAULT_UID = 0L;
  public static final String DEFAULT_AVATARURL = "";

  @ProtoField(tag = 1)
  public final MobRequestBase baseinfo;

  @ProtoField(tag = 2, type = UINT64, label = REQUIRED)
  public final Long uid;

  /**
   * Here "required" only means non-null: an empty or malformed string passes the build check
   * unchanged.
   */
  @ProtoField(tag = 3, type = STRING, label = REQUIRED)
  public final String avatarUrl;

  public UpdateAvatarRequest(MobRequestBase baseinfo, Long uid, String avatarUrl) {
    this.baseinfo = baseinfo;
    this.uid = uid;
    this.avatarUrl = avatarUrl;
  }

  private UpdateAvatarRequest(Builder builder) {
    this(builder.baseinfo, builder.uid, builder.avatarUrl);
    setBuilder(builder);
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof UpdateAvatarRequest)) return false;
    UpdateAvatarRequest o = (UpdateAvatarRequest) other;
    return equals(baseinfo, o.baseinfo)
        && equals(uid, o.uid)
        && equals(avatarUrl, o.avatarUrl);
  }

  @Override
  public int hashCode() {
    // Example with a null baseinfo, uid 3 and avatarUrl "a": the hash goes 0, then 3, then 3*37 +
    // 97 = 208.
    int result = hashCode;
    if (result == 0) {
      result = baseinfo != null ? baseinfo.hashCode() : 0;
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (avatarUrl != null ? avatarUrl.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<UpdateAvatarRequest> {

    public MobRequestBase baseinfo;
    public Long uid;
    public String avatarUrl;

    public Builder() {
    }

    /**
     * Copies field references from an existing request, so the same MobRequestBase object ends up
     * shared by both messages.
     */
    public Builder(UpdateAvatarRequest message) {
      super(message);
      if (message == null) return;
      this.baseinfo = message.baseinfo;
      this.uid = message.uid;
      this.avatarUrl = message.avatarUrl;
    }

    public Builder baseinfo(MobRequestBase baseinfo) {
      this.baseinfo = baseinfo;
      return this;
    }

    public Builder uid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder avatarUrl(String avatarUrl) {
      this.avatarUrl = avatarUrl;
      return this;
    }

    @Override
    public UpdateAvatarRequest build() {
      // Throws IllegalStateException when uid or avatarUrl is null.
      checkRequiredFields();
      return new UpdateAvatarRequest(this);
    }
  }
}
